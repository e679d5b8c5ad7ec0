/*
 * Wraps a back-forward history delegate, reports its size and current index, and wraps entries in
 * WebHistoryItem; without a delegate it reports size 0, index 0 and no items.
 */
package com.vivo.v5.webkit;

import com.vivo.v5.interfaces.IWebBackForwardList;

import java.io.Serializable;

public class WebBackForwardList implements Serializable, Cloneable {
    private IWebBackForwardList mVivoWebBackForwardList = null;

    public WebBackForwardList(IWebBackForwardList vivoWebBackForwardList) {
        mVivoWebBackForwardList = vivoWebBackForwardList;
    }

    public IWebBackForwardList getWebBackForwardList() {
        return mVivoWebBackForwardList;
    }


    public synchronized WebHistoryItem getCurrentItem() {
        // An empty list yields null rather than asking for the item at index 0.
        if (getSize() == 0) {
            return null;
        }
        return getItemAtIndex(getCurrentIndex());
    }

    public synchronized int getCurrentIndex() {
        if (null != mVivoWebBackForwardList) {
            return mVivoWebBackForwardList.getCurrentIndex();
        }
        return 0;
    }

    public synchronized WebHistoryItem getItemAtIndex(int index) {
        if (null != mVivoWebBackForwardList && null != mVivoWebBackForwardList.getItemAtIndex(index)) {
            // Each call builds a new WebHistoryItem, so separate calls give distinct objects over
            // what the delegate returns.
            return new WebHistoryItem(mVivoWebBackForwardList.getItemAtIndex(index));
        }
        return null;
    }

    public synchronized int getSize() {
        if (null != mVivoWebBackForwardList) {
            return mVivoWebBackForwardList.getSize();
        }
        return 0;
    }

    protected synchronized WebBackForwardList clone() throws CloneNotSupportedException {
        // super.clone only runs Object's Cloneable check; the returned copy shares the same
        // delegate.
        super.clone();
        return new WebBackForwardList(mVivoWebBackForwardList);
    }

}
