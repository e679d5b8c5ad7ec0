package com.vivo.v5.interfaces;

public interface IWebBackForwardList {
    IWebHistoryItem getCurrentItem();

    int getCurrentIndex();

    IWebHistoryItem getItemAtIndex(int index);

    int getSize();
}
