package com.vivo.agent.content;

/**
 * Callbacks of the account page's saves: UpdateCallback is DataManager's update answer under this
 * name (so it goes wherever a DataManager.UpdateCallback goes), Callback2 the answer of a local
 * file write.
 */
public final class DbManager {

    private DbManager() {
    }

    public interface UpdateCallback extends DataManager.UpdateCallback {
    }

    /** onComplete once the work is done; onResult with the error otherwise. */
    public interface Callback2 {
        void onComplete();

        <T> void onResult(T result);
    }
}
