package com.vivo.agent.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiopolicy.AudioPolicy;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.vivo.agent.asr.SpeechSdkInit;
import com.vivo.agent.caption.view.CaptionView;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.testing.StartedServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AsrServer;

/**
 * AI live captions: switching the captions on starts CaptionVoiceService, which puts the
 * caption overlay up and starts the online recognizer; the user allows the capture in
 * CaptionEmptyActivity, what other apps play is recorded through the media projection and
 * streamed to a stand-in ASR websocket server on 127.0.0.1 (property jovi_vivo_ws_host), and the
 * text it sends back shows in the overlay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptionOverlayTest.CaptureShadow.class)
public class CaptionOverlayTest {

    /**
     * The host's audio manager: it wants "key=value;" where a device takes "key=value" as well, and
     * it has no audio service to register the playback capture with, so the registration is
     * granted here.
     */
    @Implements(AudioManager.class)
    public static class CaptureShadow extends ShadowAudioManager {
        @Implementation
        @Override
        protected void setParameters(String keyValuePairs) {
            super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
        }

        @Implementation
        protected static int registerAudioPolicyStatic(AudioPolicy policy) {
            ReflectionHelpers.callInstanceMethod(policy, "setRegistration",
                    ReflectionHelpers.ClassParameter.from(String.class, "caption-capture"));
            return 0;
        }
    }

    private AsrServer server;

    @Before
    public void setUp() throws Exception {
        server = new AsrServer().answer("今天天气很好").answerAfter(6400).start();
        ShadowSystemProperties.override("jovi_vivo_ws_host", server.url());
        SpeechStart.hear(SpeechStart.tone());
    }

    @After
    public void tearDown() throws Exception {
        ShadowAudioRecord.clearSource();
        SpeechSdkInit.destorySDK();
        server.stop();
        Thread.sleep(300);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // The main looper's clock goes on with real time, so delayed work (a retry) runs too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CaptionView overlay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        for (View view : shadow.getViews()) {
            if (view instanceof CaptionView) {
                return (CaptionView) view;
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(String.valueOf(((TextView) view).getText()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static List<String> shownTexts(CaptionView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    @Test
    public void whatOtherAppsPlayShowsAsCaptionText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.clearStartedServices();
        shadowApp.clearNextStartedActivities();

        AiCaptionService.getInstance().setCaptionState(2, true);
        Intent start = StartedServices.next();
        assertEquals(CaptionVoiceService.class.getName(), start.getComponent().getClassName());
        ServiceController<CaptionVoiceService> service =
                Robolectric.buildService(CaptionVoiceService.class, start).create().startCommand(0, 1);
        CaptionView view = overlay(service.get());
        assertNotNull(view);

        // The recognizer starts and asks for the capture permission.
        Intent[] ask = new Intent[1];
        waitFor(() -> (ask[0] = shadowApp.getNextStartedActivity()) != null);
        assertEquals(CaptionEmptyActivity.class.getName(), ask[0].getComponent().getClassName());
        ActivityController<CaptionEmptyActivity> page =
                Robolectric.buildActivity(CaptionEmptyActivity.class, ask[0]).setup();
        Intent request = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        Binder projection = new Binder();
        projection.attachInterface(new IMediaProjection.Default() {
            @Override
            public boolean canProjectAudio() {
                return true;
            }
        }, IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection);
        shadowOf(page.get()).receiveResult(request, Activity.RESULT_OK, new Intent().putExtras(extras));
        // the agent service, started 1 s after any activity starts, may come first
        Intent allowed = null;
        for (Intent started : shadowApp.getAllStartedServices()) {
            if (CaptionVoiceService.class.getName().equals(started.getComponent().getClassName())) {
                allowed = started;
            }
        }
        assertNotNull(allowed.getParcelableExtra(CaptionVoiceService.EXTRA_RESULT_INTENT));
        service.withIntent(allowed).startCommand(0, 2);

        waitFor(() -> shownTexts(view).contains("今天天气很好"));
        assertTrue("audio " + server.audioBytes.get(), server.audioBytes.get() >= 6400);
        assertTrue(shownTexts(view).toString(), shownTexts(view).contains("今天天气很好"));
        service.destroy();
    }

    @Test
    public void aFinalCaptionOfOnlySpacesLeavesTheOverlayWorking() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        AiCaptionService.getInstance().setCaptionState(2, true);
        ServiceController<CaptionVoiceService> service = Robolectric
                .buildService(CaptionVoiceService.class, StartedServices.next()).create().startCommand(0, 1);
        CaptionView view = overlay(service.get());

        // what the recognizer's listener hands the overlay for final results
        view.updateContent(null, "   ", true);
        view.updateContent(null, "今天天气很好", true);
        assertTrue(shownTexts(view).toString(), shownTexts(view).contains("今天天气很好"));
        service.destroy();
    }
}
