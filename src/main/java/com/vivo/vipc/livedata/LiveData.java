package com.vivo.vipc.livedata;

import com.vivo.vipc.databus.request.Response;

/**
 * Data a producer app answered to one fetch: which producer, business (schema) and request code
 * (cmd) it answers, whether it succeeded, and its content as a string (JSON). Cards of the data
 * use the producer's layout for the business.
 */
public class LiveData {
    /** Told of the result of a fetch. */
    public interface GetListener {
        void onGet(boolean success, LiveData liveData);
    }

    private final String packageName;
    private final String schema;
    private final int cmd;
    private final Response response;

    public LiveData(String packageName, String schema, int cmd, Response response) {
        this.packageName = packageName;
        this.schema = schema;
        this.cmd = cmd;
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }

    public String getDataAsString() {
        return response == null ? null : response.getStringData();
    }

    public int getCode() {
        return response == null ? -1 : response.getCode();
    }

    public String getMessage() {
        return response == null ? null : response.getMessage();
    }

    public long getId() {
        return cmd;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSchema() {
        return schema;
    }

    public int getCmd() {
        return cmd;
    }

    /** Layout of the business's cards in the producer's card storage. */
    public String getNuwaLayoutPath() {
        return "/data/bbkcore/" + packageName + "/" + schema;
    }

    @Override
    public String toString() {
        return "LiveData{" + packageName + "/" + schema + "/" + cmd + ", " + response + "}";
    }
}
