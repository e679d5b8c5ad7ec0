/*
 * Sends 103 on type 0 and 104 on types 2 and 3, then passes every type down the chain unchanged.
 */
package com.vivo.speechsdk.interceptor;

public class StateInterceptor extends BaseInterceptor {

    @Override
    public void onProcess(int type, byte[] data, int arg1, int arg2) {
        switch (type) {
            case 0:
                dispatchStart(103);
                break;
            case 2:
            case 3:
                dispatchStart(104);
                break;
        }
        continueChain(type, data, arg1, arg2);
    }
}
