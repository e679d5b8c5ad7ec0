package com.vivo.carlink.kit.impl.carlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;

import com.vivo.carlink.aidl_bean.CarDialogParams;
import com.vivo.carlink.kit.CarLinkKitCallback;
import com.vivo.carlink.kit.DialogCallback;
import com.vivo.carlink.kit.impl.CallbackStub;
import com.vivo.carlink.kit.impl.deeplink.CarDeeplinkChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The car link kit's entry calls the app makes (DisplayManager, AgentApplication): CarServiceProxy
 * binds the car networking app's service (a stand-in binder here), reads values from it and
 * registers car-screen dialogs; CarDeeplinkChecker tells whether a deeplink opens an activity.
 */
@RunWith(RobolectricTestRunner.class)
public class CarServiceProxyTest {

    /**
     * Stand-in car service: answers the music source and dialog ids, and records requests.
     */
    private static final class StandInCarService extends CallbackStub {
        final List<String> requests = new CopyOnWriteArrayList<>();
        volatile CarDialogParams dialogParams;

        @Override
        public Bundle query(String path, String key, Bundle extra) {
            Bundle result = new Bundle();
            if ("music/currentSource".equals(path)) {
                result.putString("result", "com.example.music");
            } else if ("dialog/create".equals(path)) {
                extra.setClassLoader(CarDialogParams.class.getClassLoader());
                dialogParams = extra.getParcelable("params");
                result.putInt("result", 42);
            }
            return result;
        }

        @Override
        public void request(String path, String action, Bundle extra, CarLinkKitCallback callback) {
            requests.add(path + ":" + action + ":" + (extra == null ? "" : extra.toString()));
        }
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Binds the stand-in as the car service and connects a proxy to it, waiting until it is ready. */
    private static CarServiceProxy connectedProxy(StandInCarService carService) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(CarServiceProxy.SERVICE_ACTION).setPackage(CarServiceProxy.SERVICE_PACKAGE),
                new ComponentName(CarServiceProxy.SERVICE_PACKAGE, "CarLinkService"), carService);
        CarServiceProxy proxy = new CarServiceProxy(RuntimeEnvironment.getApplication());
        boolean[] ready = new boolean[1];

        proxy.connect(new CarListener() {
            @Override
            public void onServiceReady() {
                ready[0] = true;
            }
        });

        waitFor("the car service", () -> ready[0]);
        return proxy;
    }

    @Test
    public void readsFromTheCarServiceAndRegistersItsDialogs() throws Exception {
        StandInCarService carService = new StandInCarService();
        CarServiceProxy proxy = connectedProxy(carService);
        assertEquals("kit/register:" + RuntimeEnvironment.getApplication().getPackageName() + ":",
                carService.requests.get(0));
        assertEquals("com.example.music", proxy.getCurrentMusicSource());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CarDialogBuilder builder = new CarDialogBuilder(activity, proxy);
        builder.setTitle("Title");
        AlertDialog dialog = builder.create(null);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Title", carService.dialogParams.getmTitle());
        assertTrue(carService.requests.get(carService.requests.size() - 1).startsWith("dialog/event:null:"));
        assertTrue(carService.requests.get(carService.requests.size() - 1).contains("id=42"));
    }

    @Test
    public void theCallersDismissListenerRunsAndTheCarServiceHearsTheDismiss() throws Exception {
        StandInCarService carService = new StandInCarService();
        CarServiceProxy proxy = connectedProxy(carService);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CarDialogBuilder builder = new CarDialogBuilder(activity, proxy);
        builder.setTitle("Leave?");
        builder.setOnDismissListener(d -> activity.finish());
        AlertDialog dialog = builder.create(new DialogCallback.Stub() {
            @Override
            public void onClickButton(int which) {
            }

            @Override
            public void onEvent(int which) {
            }
        });
        dialog.show();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("the caller's dismiss listener should have finished the activity", activity.isFinishing());
        String last = carService.requests.get(carService.requests.size() - 1);
        assertTrue(last, last.startsWith("dialog/event:null:") && last.contains("id=42") && last.contains("event=2"));
    }

    @Test
    public void withoutTheCarServiceADialogIsStillBuiltShownAndDismissed() throws Exception {
        CarServiceProxy proxy = new CarServiceProxy(RuntimeEnvironment.getApplication());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CarDialogBuilder builder = new CarDialogBuilder(activity, proxy);
        builder.setTitle("Title");
        AlertDialog dialog = builder.create(null);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutTheCarServiceReadsGiveDefaults() throws Exception {
        CarServiceProxy proxy = new CarServiceProxy(RuntimeEnvironment.getApplication());
        assertEquals("", proxy.getCurrentMusicSource());
        assertEquals(-1, proxy.getDayNightMode());
        assertEquals(null, proxy.getService());
    }

    @Test
    public void deeplinkIsSupportedOnlyWhenAnActivityTakesIt() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ComponentName target = new ComponentName("com.example.nav", "com.example.nav.Route");
        ActivityInfo info = new ActivityInfo();
        info.packageName = target.getPackageName();
        info.name = target.getClassName();
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("navi");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);

        CarDeeplinkChecker.getInstance().init(app);
        assertTrue(CarDeeplinkChecker.getInstance().isDeepLinkSupport("navi://route?to=home"));
        assertFalse(CarDeeplinkChecker.getInstance().isDeepLinkSupport("unknown://x"));
    }
}
