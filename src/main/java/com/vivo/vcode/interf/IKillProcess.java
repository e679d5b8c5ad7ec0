package com.vivo.vcode.interf;

/**
 * Told when the process is about to be killed, so pending state can be written out.
 */
public interface IKillProcess {
    void onKillProcess();
}
