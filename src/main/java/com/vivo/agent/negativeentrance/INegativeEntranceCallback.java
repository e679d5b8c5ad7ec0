/*
 * Binder callback through which the service side hands the client a card's content, a pair of
 * modify and expand times, or a signal to fall back to default content.
 */
package com.vivo.agent.negativeentrance;

import android.os.IInterface;
import android.os.RemoteException;

import com.vivo.agent.negativeentrance.model.bean.CardBean;

/**
 * Server端回调
 */
public interface INegativeEntranceCallback extends IInterface {
    String DESCRIPTOR = "com.vivo.agent.negativeentrance.INegativeEntranceCallback";

    void setDataContent(CardBean cardBean) throws RemoteException;

    void setDataUpdateInfo(long modifyTime, long expandTime) throws RemoteException;

    void setDefaultDataContent() throws RemoteException;
}
