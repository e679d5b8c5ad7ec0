/*
 * Single callback that receives a voice volume as an int.
 */
package com.vivo.agent.speech;

public interface VoiceVolumeListener {
    void setVoiceVolume(int volume);
}
