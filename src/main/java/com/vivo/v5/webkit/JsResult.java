/*
 * Forwards cancel, confirm and result queries for a JavaScript dialog to a wrapped delegate; when
 * none was given, the calls do nothing and getResult returns false.
 */
package com.vivo.v5.webkit;

import com.vivo.v5.interfaces.IJsResult;

public class JsResult {

    private IJsResult mVivoJsResult = null;

    /**
     * Leaves the delegate null; JsPromptResult's constructor reaches this one implicitly.
     */
    public JsResult() {
    }

    public JsResult(IJsResult mVivoJsResult) {
        this.mVivoJsResult = mVivoJsResult;
    }

    public void cancel() {
        if (mVivoJsResult != null) {
            mVivoJsResult.cancel();
        }
    }

    public void confirm() {
        if (mVivoJsResult != null) {
            mVivoJsResult.confirm();
        }
    }

    public boolean getResult() {
        if (mVivoJsResult != null) {
            return mVivoJsResult.getResult();
        }
        return false;
    }
}
