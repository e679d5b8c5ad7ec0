package com.vivo.carkey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;

import com.vivo.carlink.kit.impl.carlink.CarListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * CarKeyService binds the car networking app's car key service (a stand-in here); once ready, a
 * control command reaches the service and a status query gets the service's answer back.
 */
@RunWith(RobolectricTestRunner.class)
public class CarKeyServiceTest {

    /** Stand-in car key service: records commands and answers status queries. */
    private static final class StandInCarKeyService extends EmptyCarKeyKitBase {
        final List<String> commands = new CopyOnWriteArrayList<>();

        @Override
        public void controlCar(String jsonData) {
            commands.add(jsonData);
        }

        @Override
        public void queryCarStatus(int statusType, CarStatusCallback callback) throws RemoteException {
            callback.onCarStatus(statusType, "{\"locked\":true,\"type\":" + statusType + "}");
        }
    }

    /** The stub's remaining calls, unused here. */
    private abstract static class EmptyCarKeyKitBase extends ICarKeyKit.CarKeyKitStub {
        @Override public void registerCallback(ICarKeyKitCallback cb) { }
        @Override public void unregisterCallback() { }
        @Override public String getLastWeekDrivingStatistic(String pkgName) { return null; }
        @Override public String getCarCardBeanJson(String pkgName) { return null; }
        @Override public void registerCarStateChangeListener(String pkgName, ICarStateChangeListener l) { }
        @Override public void unregisterCarStateChangeListener(String pkgName) { }
        @Override public boolean isNewVersionNeedExpose(String pkgName) { return false; }
        @Override public void setNewVersionHasExposed(String pkgName) { }
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    @Test
    public void controlsTheCarAndReadsItsStatusThroughTheBoundService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInCarKeyService carKey = new StandInCarKeyService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("vivo.intent.action.carkey.kit.service").setPackage("com.vivo.car.networking"),
                new ComponentName("com.vivo.car.networking", "CarKeyKitService"), carKey);
        CarKeyService service = new CarKeyService(app);
        boolean[] ready = new boolean[1];

        service.setListener(new CarListener() {
            @Override
            public void onServiceReady() {
                ready[0] = true;
            }
        });
        waitFor("the car key service", () -> ready[0]);

        service.controlCar("{\"action\":\"unlock\"}");
        List<String> answers = new CopyOnWriteArrayList<>();
        service.queryCarStatus(2, new CarStatusCallback.CarStatusCallbackStub() {
            @Override
            public void onCarStatus(int statusType, String jsonData) {
                answers.add(statusType + ":" + jsonData);
            }
        });

        assertEquals(List.of("{\"action\":\"unlock\"}"), carKey.commands);
        assertEquals(List.of("2:{\"locked\":true,\"type\":2}"), answers);
    }
}
