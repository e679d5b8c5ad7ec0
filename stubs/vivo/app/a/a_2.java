// Stand-in for the vendor framework's obfuscated report builder (vivo.app.a.a_2, the
// ReportBuilder; not served). The chain records nothing and the terminal a() sends nothing.
package vivo.app.a;

public class a_2 {
    public a_2(int module, String version, int type, int subType) {
    }

    /** Package name. */
    public a_2 b(String value) {
        return this;
    }

    /** Source package. */
    public a_2 c(String value) {
        return this;
    }

    /** Event id. */
    public a_2 a(String value) {
        return this;
    }

    /** A numbered value. */
    public a_2 a(int index, String value) {
        return this;
    }

    /** Sends the report. */
    public void a() {
    }
}
