// Stand-in for the vendor framework's exception/event report builder (vivo.app.report.ReportBuilder;
// not served). Every setter only returns the builder; the terminal calls send nothing.
package vivo.app.report;

public class ReportBuilder {
    public ReportBuilder(int module, String version, int type) {
    }

    public ReportBuilder(int module, String version, int type, int subType) {
    }

    public ReportBuilder setPackageName(String value) { return this; }

    public ReportBuilder setPkgName(String value) { return this; }

    public ReportBuilder setSourcePackage(String value) { return this; }

    public ReportBuilder setTargetPackage(String value) { return this; }

    public ReportBuilder setProcessName(String value) { return this; }

    public ReportBuilder setEventId(String value) { return this; }

    public ReportBuilder setEventKey(String value) { return this; }

    public ReportBuilder setEventTag(String value) { return this; }

    public ReportBuilder setSubEventId(String value) { return this; }

    public ReportBuilder setSubType(String value) { return this; }

    public ReportBuilder setDetail(String value) { return this; }

    public ReportBuilder setValue(String value) { return this; }

    public ReportBuilder setAsr(String value) { return this; }

    public ReportBuilder putParam(int index, String value) { return this; }

    public ReportBuilder addParam(int index, String value) { return this; }

    public ReportBuilder putExtra(int index, String value) { return this; }

    public ReportBuilder setExtra(int index, String value) { return this; }

    public ReportBuilder putValue(int index, String value) { return this; }

    public ReportBuilder setError(int index, String value) { return this; }

    public ReportBuilder build() { return this; }

    public void report() {
    }

    public void send() {
    }

    public void commit() {
    }
}
