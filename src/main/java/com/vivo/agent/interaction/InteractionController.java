/*
 * Gives interaction controllers a shared release() contract and a base presenter that holds a
 * context, one view request of type R and a PresentContext for finding sibling controllers.
 */
package com.vivo.agent.interaction;

import android.content.Context;
import android.os.Bundle;

interface InteractionController {

    void release();

    abstract class BasePresenter<R extends VaVoicePresentService.BaseRequest> implements InteractionController {

        R view;
        Context context;
        PresentContext provider;

        BasePresenter(Context context, PresentContext provider) {
            this.context = context;
            this.provider = provider;
        }

        <T extends InteractionController> T findController(Class<T> type) {
            return provider.findController(type);
        }

        void setView(R v) {
            this.view = v;
        }

        void onRestoreState(Bundle savedInstanceState) {
        }

        void onPause() {
        }

        /**
         * Destroys the view once and clears the field, so a repeated call or a call before setView
         * does nothing.
         */
        void releaseView() {
            if (null != view) {
                view.destroy();
                view = null;
            }
        }
    }

}
