/*
 * Starts and stops an IRecord service in response to chain messages and turns its callbacks into
 * chain traffic. Type 0 looks up the Record service with the shared extras, initialises it only if
 * it is not yet initialised, and starts it with this object as listener. Each failing step sends
 * 106 with the error and then 107 with 4. Recorded bytes re-enter the chain as type 4 through
 * onRecord, and onRecordStop emits type 2 itself.
 */
package com.vivo.speechsdk.interceptor;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.module.api.record.IRecord;
import com.vivo.speechsdk.module.api.record.RecordListener;

public class RecordInterceptor extends BaseInterceptor implements RecordListener {
    private IRecord recordService;

    @Override
    public void onProcess(int type, byte[] data, int arg1, int arg2) {
        switch (type) {
            case 0:
                IRecord record = (IRecord) ModuleManager.getInstance().getService("Record", extras);
                recordService = record;
                if (recordService == null) {
                    sendWithArg(106, 11000);
                    sendWithArg(107, 4);
                    break;
                }
                int errorCode;
                if (!recordService.isInit()) {
                    errorCode = recordService.init();
                    if (errorCode != 0) {
                        sendWithArg(106, errorCode);
                        sendWithArg(107, 4);
                        break;
                    }
                }
                errorCode = recordService.start(this);
                if (errorCode != 0) {
                    sendWithArg(106, errorCode);
                    sendWithArg(107, 4);
                }
                break;
            case 2:
            case 3:
                if (recordService != null) {
                    recordService.stop();
                }
                break;
            case 5:
                if (recordService != null) {
                    recordService.release();
                }
                break;
        }

        // Types 4 and 2 stop here because this interceptor produces them itself. Every other type
        // still goes down the chain, including a type 0 whose start failed, since the breaks above
        // only leave the switch.
        if (4 != type && 2 != type) {
            continueChain(type, data, arg1, arg2);
        }
    }

    @Override
    public void onError(int error, String desc) {
        sendMessage(106, error, 0, desc);
    }

    @Override
    public void onRecord(byte[] data, int bytes) {
        dispatch(4, data);
    }

    @Override
    public void onRecordStart() {
        dispatchStart(103);
    }

    @Override
    public void onRecordStop() {
        dispatch(2, null);
        dispatchStart(104);
        sendWithArg(107, 4);
    }
}
