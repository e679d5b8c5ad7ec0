/*
 * Forwards a prompt's string answer to a wrapped delegate, and returns an empty string when there
 * is no delegate.
 */
package com.vivo.v5.webkit;

import com.vivo.v5.interfaces.IJsPromptResult;

public class JsPromptResult extends JsResult {

    private IJsPromptResult mVivoJsPromptResult = null;

    /**
     * Runs JsResult's no-argument constructor, so the inherited cancel, confirm() and getResult
     * see no delegate.
     */
    public JsPromptResult(IJsPromptResult mVivoJsPromptResult) {
        this.mVivoJsPromptResult = mVivoJsPromptResult;
    }

    public void confirm(String result) {
        if (mVivoJsPromptResult != null) {
            mVivoJsPromptResult.confirm(result);
        }
    }

    public String getStringResult() {
        if (mVivoJsPromptResult != null) {
            return mVivoJsPromptResult.getStringResult();
        }
        return "";
    }
}
