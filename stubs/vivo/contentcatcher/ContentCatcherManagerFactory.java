// Stand-in for the vendor framework's content catcher factory (vivo.contentcatcher, not served):
// only its interface version, 0 where the framework is absent.
package vivo.contentcatcher;

public class ContentCatcherManagerFactory {
    public static int versionCode = 0;
}
