package com.vivo.agent.base.model.bean;

import android.content.Intent;

/**
 * One banner of the home page: what it shows (dataUri the title, packageName the image url),
 * its order and kind (requestCode, resultCode, action) and the intent a tap starts. The intent
 * is not stored with the banner.
 */
public class IntentBean {
    private int requestCode;
    private int resultCode;
    private String action;
    private String dataUri;
    private String packageName;
    private transient Intent intent;

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDataUri() {
        return dataUri;
    }

    public void setDataUri(String dataUri) {
        this.dataUri = dataUri;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
