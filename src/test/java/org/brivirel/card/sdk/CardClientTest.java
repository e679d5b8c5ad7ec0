package org.brivirel.card.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.vivo.agent.testing.AgentStart;

import org.brivirel.card.api.Card;
import org.brivirel.card.api.CardListener;
import org.brivirel.card.api.StatisticsListener;
import org.brivirel.card.sdk.utils.CardUtils;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The card sdk as the host uses it: init, then its calls, each run on the sdk's task thread. The
 * sdk decides at its first init in the process whether the engine can be used, so the cases with
 * an engine installed run first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CardClientTest {

    /** The quick-app platform installed as a system app that declares the card engine, whose code has no CardService. */
    private static void installEngineThatCannotLoad() {
        PackageInfo platform = new PackageInfo();
        platform.packageName = "com.vivo.hybrid";
        platform.applicationInfo = new ApplicationInfo();
        platform.applicationInfo.packageName = "com.vivo.hybrid";
        platform.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        platform.applicationInfo.metaData = new Bundle();
        platform.applicationInfo.metaData.putBoolean("card_engine_enabled", true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(platform);
    }

    private static CardListener failureListener(CountDownLatch failed) {
        return new CardListener() {
            @Override
            public void onCreated(Card card) {
            }

            @Override
            public boolean onUpdate() {
                return true;
            }

            @Override
            public void onFailed(int errorCode) {
                failed.countDown();
            }

            @Override
            public void onReloadStart() {
            }

            @Override
            public void onReloadEnd() {
            }
        };
    }

    @Test
    public void cardAskedForWhileTheEngineCannotBeLoadedFails() throws Exception {
        AgentStart.start();
        installEngineThatCannotLoad();
        CardClient.init(RuntimeEnvironment.getApplication(), "0004", 1);
        CountDownLatch failed = new CountDownLatch(1);
        CardClient.getInstance().createCard("com.example.card", "/main", "", failureListener(failed));
        assertTrue("a card asked for while the engine cannot be loaded was never answered",
                failed.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void cardInstallWhileTheEngineCannotBeLoadedIsAnswered() throws Exception {
        AgentStart.start();
        installEngineThatCannotLoad();
        CardClient.init(RuntimeEnvironment.getApplication(), "0004", 1);
        CountDownLatch answered = new CountDownLatch(1);
        int[] result = new int[1];
        CardClient.getInstance().install("com.example.card", "file:///sdcard/card.rpk", 1, (pkg, code) -> {
            result[0] = code;
            answered.countDown();
        });
        assertTrue("an install while the engine cannot be loaded was never answered",
                answered.await(5, TimeUnit.SECONDS));
        assertEquals(997, result[0]);
    }

    @Test
    public void createCardRightAfterDestroyIsAnswered() throws Exception {
        AgentStart.start();
        CardClient.init(RuntimeEnvironment.getApplication(), "0004", 1);
        CountDownLatch answered = new CountDownLatch(1);
        CardListener listener = new CardListener() {
            @Override
            public void onCreated(Card card) {
                answered.countDown();
            }

            @Override
            public boolean onUpdate() {
                return true;
            }

            @Override
            public void onFailed(int errorCode) {
                answered.countDown();
            }

            @Override
            public void onReloadStart() {
            }

            @Override
            public void onReloadEnd() {
            }
        };
        // Holding the engine class loader's lock keeps the task thread inside its destroy, so the
        // card is asked for before that thread has ended, whatever the timing.
        synchronized (CardUtils.class) {
            CardClient.getInstance().destroy();
            CardClient.getInstance().createCard("com.example.card", "/main", "", listener);
        }
        assertTrue("a card asked for right after destroy was never answered",
                answered.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void createCardWhileAnEngineUpdateTearsDownIsAnswered() throws Exception {
        AgentStart.start();
        CardClient.init(RuntimeEnvironment.getApplication(), "0004", 1);
        CountDownLatch failed = new CountDownLatch(1);
        // As on the engine package's replacement; the lock keeps the task thread inside the update
        // it runs 3000 ms later, so the card is asked for before that thread has ended.
        synchronized (CardUtils.class) {
            CardClient.getInstance().destroyForUpdate(null);
            ShadowSystemClock.advanceBy(Duration.ofMillis(3000));
            long deadline = System.currentTimeMillis() + 5000;
            while (Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("CardSdkTaskThread")
                    && t.getState() == Thread.State.BLOCKED) && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
            }
            CardClient.getInstance().createCard("com.example.card", "/main", "", failureListener(failed));
        }
        assertTrue("a card asked for during an engine update was never answered",
                failed.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void statisticsListenerSetBeforeTheServiceIsLoadedIsNoCrash() throws Exception {
        AgentStart.start();
        CardClient.init(RuntimeEnvironment.getApplication(), "0004", 1);
        CardClient.getInstance().setStatisticsListener(new StatisticsListener() {
        });
    }
}
