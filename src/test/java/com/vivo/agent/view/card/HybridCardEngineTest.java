package com.vivo.agent.view.card;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.model.carddata.HybridCardData;
import com.vivo.agent.testing.AgentStart;
import com.vivo.agent.view.card.newbase.CardView;

import org.brivirel.card.sdk.CardClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * A full quick-app card is drawn by the card engine of the quick-app platform app. The card sdk
 * decides once per process whether the engine can be used, so this class keeps to one case.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridCardEngineTest {

    @Test
    public void platformInstalledAsOrdinaryAppIsNotUsedAsCardEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // com.vivo.hybrid installed as an ordinary (not system) app that declares the card engine
        PackageInfo platform = new PackageInfo();
        platform.packageName = "com.vivo.hybrid";
        platform.applicationInfo = new ApplicationInfo();
        platform.applicationInfo.packageName = "com.vivo.hybrid";
        platform.applicationInfo.metaData = new Bundle();
        platform.applicationInfo.metaData.putBoolean("card_engine_enabled", true);
        shadowOf(app.getPackageManager()).installPackage(platform);
        AgentStart.start();

        CardView card = CardViewFactory.createCardView(app, HybridCardData.CARD_TYPE, 1);
        assertNotNull(card);
        card.bindData(new HybridCardData("{\"rpkName\":\"com.example.card\",\"rpkCardPath\":\"/main\"}", "{}"));
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            assertFalse("card engine taken from a non-system app", CardClient.getInstance().isSupportCard());
        }
    }
}
