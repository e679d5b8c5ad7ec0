package com.vivo.agent.view.card.setlist;

/**
 * Callbacks of the encyclopedia switch dialog (the chooser of related entries in the header).
 */
public class SwitchDialogCallbacks {

    /**
     * Told when the dialog is to close after an entry was picked; isCustomDismiss is true when the
     * pick moved the selection.
     */
    public interface OnSwitchDismissListener extends SetListAdapter.OnItemClickListener {
        void onSwitchDialogDismiss(int position, boolean isCustomDismiss);

        @Override
        default void onItemSelected(int position, boolean changed) {
            onSwitchDialogDismiss(position, changed);
        }
    }
}
