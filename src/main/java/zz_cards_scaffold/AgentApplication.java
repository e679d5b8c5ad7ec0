package com.vivo.agent.app;

// PRIVATE SCAFFOLD of the cards helper for trial compiles only; never listed in lists/, deleted at the end.
public class AgentApplication extends android.app.Application {
    public static android.content.Context getContext() { try { return (android.content.Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null); } catch (Exception e) { return null; } }
    public static android.content.Context getAppContext() { return getContext(); }
    public static android.app.Activity getCurrentActivity() { return null; }
    public static java.lang.ref.WeakReference<android.app.Activity> getCurrentActivityRef() { return null; }
    public static boolean isHybridEnabled() { return false; }
    public static boolean isInitHybridSdk() { return false; }
    public static void setPendingFinishActivity(android.app.Activity a) { }
}
