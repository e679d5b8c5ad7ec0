package com.vivo.agent.testing;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Host fix for AudioManager.setParameters: Robolectric refuses a key=value list without a closing
 * ';', which the device's audio service takes (the duplex recorder sets "vsfpa_open=1").
 */
@Implements(AudioManager.class)
public class ShadowAudioParameters extends ShadowAudioManager {

    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
