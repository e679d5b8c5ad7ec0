package com.vivo.v5.interfaces;

public interface IJsPromptResult extends IJsResult {
    void confirm(String result);

    String getStringResult();
}
