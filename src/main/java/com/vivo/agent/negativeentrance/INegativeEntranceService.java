/*
 * Binder interface the client calls to request card update times and content, open screens, run a
 * card's command or web page, report button presses, and register a callback; every method returns
 * void, so any reply has to come back another way, such as through the INegativeEntranceCallback
 * passed to registerListener.
 */
package com.vivo.agent.negativeentrance;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client端
 */
public interface INegativeEntranceService extends IInterface {

    /**
     * IPC标识符
     */
    String DESCRIPTOR = "com.vivo.agent.negativeentrance.INegativeEntranceService";

    void getDataUpdateInfo(String userId, String packageName, int moduleId) throws RemoteException;

    void getDataContent(String cardId) throws RemoteException;

    void startFullActivity() throws RemoteException;

    void startJoviHome() throws RemoteException;

    void startPrivacyApp() throws RemoteException;

    void executeCommand(String command, String cardId, String title, int type, String from) throws RemoteException;

    void startWebViewActivity(String title, String url, String cardId, int type, String from) throws RemoteException;

    void registerListener(INegativeEntranceCallback callback) throws RemoteException;

    /**
     * Takes no callback argument, so it cannot name which registered listener to drop.
     */
    void unRegisterListener() throws RemoteException;

    void sendDataReport(String cardId, String appId, int buttonType) throws RemoteException;
}
