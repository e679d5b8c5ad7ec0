package com.vivo.agent.testing;

import android.media.AudioManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Host fix for AudioManager.setParameters: Robolectric refuses a key=value list without a closing
 * ';', which the device's audio service takes (the duplex recorder sets "vsfpa_open=1"). Each
 * list set is kept in {@link #set}.
 */
@Implements(AudioManager.class)
public class ShadowAudioParameters extends ShadowAudioManager {
    public static final List<String> set = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        set.add(keyValuePairs);
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
