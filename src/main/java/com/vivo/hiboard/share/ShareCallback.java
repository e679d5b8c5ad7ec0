/*
 * Receives the item id chosen in the share sheet, before that item's action runs.
 */
package com.vivo.hiboard.share;

public interface ShareCallback {

    public void onShareTypeSelected(int shareType);

}
