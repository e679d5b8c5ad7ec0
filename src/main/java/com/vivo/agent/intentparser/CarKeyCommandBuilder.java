package com.vivo.agent.intentparser;

import android.content.Context;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.vivo.agent.R;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.CarKeyCardData;
import com.vivo.agent.util.LogUtils2;
import com.vivo.carkey.CarKeyService;
import com.vivo.carkey.CarStatusCallback;
import com.vivo.carkey.ICarKeyKitCallback;
import com.vivo.carlink.kit.impl.carlink.CarListener;

import java.util.Map;

/**
 * The "car_key" domain: car key commands for the car networking app, through its car key service
 * (CarKeyService, bound at the first command and kept). "car_key.query_status" asks for the car's
 * state or a reading (slot "status_type", the voice code of the item); "car_key.control" sends the
 * slot "data" (the lock/unlock command) to the car. The car app's answer, a car key result
 * (CarKeyCardData JSON), shows as the car key card. A car app that takes no voice control
 * (meta-data support_jovi_voice_ctrl_query 0, or no app) gets the too-low-version text.
 */
public class CarKeyCommandBuilder extends CommandBuilder {
    private static final String TAG = "CarKeyCommandBuilder";

    /** A call to the bound car key service. */
    private interface CarCall {
        void run() throws RemoteException;
    }

    private final CarKeyService carKeyService;
    private volatile boolean ready;
    private CarCall pendingCall;

    public CarKeyCommandBuilder(Context context) {
        super(context);
        carKeyService = new CarKeyService(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        if (carKeyService.getJoviVoiceCtrlVersion() <= 0) {
            EventDispatcher.getInstance().requestDisplay(
                    mContext.getString(R.string.carlife_no_support_due_to_too_low_version), true);
            EventDispatcher.getInstance().onResponseForFailure("not_support");
            return;
        }
        Map<String, String> slot = item.getSlot();
        if ("car_key.query_status".equals(command)) {
            int statusType;
            try {
                statusType = Integer.parseInt(slot.get("status_type"));
            } catch (RuntimeException e) {
                statusType = 0;
            }
            final int type = statusType;
            call(() -> carKeyService.queryCarStatus(type, statusCallback));
        } else if ("car_key.control".equals(command) && slot != null) {
            call(() -> {
                carKeyService.registerCallback(controlCallback);
                carKeyService.controlCar(slot.get("data"));
            });
        } else {
            EventDispatcher.getInstance().onResponseForFailure("not_support");
        }
    }

    /** Runs the call now when the service is bound, else once it is. */
    private synchronized void call(CarCall call) {
        if (!ready) {
            pendingCall = call;
            carKeyService.setListener(new CarListener() {
                @Override
                public void onServiceReady() {
                    ready = true;
                    CarCall waiting;
                    synchronized (CarKeyCommandBuilder.this) {
                        waiting = pendingCall;
                        pendingCall = null;
                    }
                    if (waiting != null) {
                        run(waiting);
                    }
                }

                @Override
                public void onServiceDisconnect() {
                    ready = false;
                }
            });
            return;
        }
        run(call);
    }

    private void run(CarCall call) {
        try {
            call.run();
        } catch (RemoteException e) {
            LogUtils2.e(TAG, "car key service", e);
            EventDispatcher.getInstance().onResponseForFailure("failconnect");
        }
    }

    private void showResult(String json) {
        CarKeyCardData card = null;
        try {
            card = new Gson().fromJson(json, CarKeyCardData.class);
        } catch (JsonParseException e) {
            LogUtils2.w(TAG, "car key result is not json: " + json);
        }
        if (card == null) {
            EventDispatcher.getInstance().onResponseForFailure("car_key_error");
            return;
        }
        EventDispatcher.getInstance().requestCardView(card);
        EventDispatcher.getInstance().onRespone("success");
    }

    private final CarStatusCallback statusCallback = new CarStatusCallback.CarStatusCallbackStub() {
        @Override
        public void onCarStatus(int statusType, String jsonData) {
            showResult(jsonData);
        }
    };

    private final ICarKeyKitCallback controlCallback = new ICarKeyKitCallback.CarKeyKitCallbackStub() {
        @Override
        public void updateControlStatus(String action, int status, String result, String message, String extra,
                long timestamp) {
            showResult(result);
        }
    };
}
