/*
 * Presents an android.webkit.WebBackForwardList through the IWebBackForwardList interface,
 * wrapping each item it hands out in a new HistoryItem. Public getters delegate to synchronized
 * helpers. A null wrapped list reads as size 0 and index 0, so getCurrentItem then returns null.
 */
package com.vivo.v5.system;

import android.webkit.WebBackForwardList;

import com.vivo.v5.interfaces.IWebBackForwardList;
import com.vivo.v5.interfaces.IWebHistoryItem;

import java.io.Serializable;

public final class BackForwardListAdapter implements IWebBackForwardList,
                                                     Serializable, Cloneable {

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        return cloneBackForwardList();
    }

    @Override
    public final IWebHistoryItem getCurrentItem() {
        return getCurrentHistoryItem();
    }

    @Override
    public final IWebHistoryItem getItemAtIndex(int index) {
        return getHistoryItem(index);
    }
    
    BackForwardListAdapter(WebBackForwardList list) {
        webBackForwardList = list;
    }

    private synchronized HistoryItem getCurrentHistoryItem() {
        if (getSize() == 0) {
            return null;
        } else {
            return getHistoryItem(getCurrentIndex());
        }
    }

    @Override
    public final synchronized int getCurrentIndex() {
        return webBackForwardList != null ? webBackForwardList.getCurrentIndex() : 0;
    }

    private synchronized HistoryItem getHistoryItem(int index) {
        // The underlying item is fetched twice, once to test for null and once to wrap. A null
        // list or null item yields null, and each call builds a new HistoryItem, so repeated calls
        // never return the same object.
        return webBackForwardList != null && webBackForwardList.getItemAtIndex(index) != null ? 
               new HistoryItem(webBackForwardList.getItemAtIndex(index)) : null;
    }

    @Override
    public final synchronized int getSize() {
        return webBackForwardList != null ? webBackForwardList.getSize() : 0;
    }

    private synchronized BackForwardListAdapter cloneBackForwardList() throws CloneNotSupportedException {
        // The Object.clone result is discarded. The copy returned is a fresh adapter that shares
        // this one's underlying list.
        super.clone();
        return new BackForwardListAdapter(webBackForwardList);
    }

    private WebBackForwardList webBackForwardList = null;
}
