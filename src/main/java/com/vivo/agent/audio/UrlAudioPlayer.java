/*
 * Plays audio from a Uri on the text-to-speech stream through one MediaPlayer, holding transient
 * audio focus while it plays. There are two ways to use it. playUrl prepares the player in the
 * background and posts true to a LiveData, after which the caller invokes play; playUrlAndStart
 * starts on its own once preparation finishes and reports state 2 to the callback. Completion, an
 * error or any audio focus change calls release, which frees the player and clears the callback,
 * and the next playUrl or playUrlAndStart builds a new player.
 */
package com.vivo.agent.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.AudioConfigUtil;
import com.vivo.agent.util.LogUtils2;

public class UrlAudioPlayer {
    private Context context;
    private MediaPlayer mediaPlayer;
    /**
     * Set while a data source is loading or loaded, and cleared by release or by a failed
     * setDataSource; stop only touches the player while this is true.
     */
    private volatile boolean preparing = false;
    /**
     * Set only by playUrl's prepared listener and cleared by each new load or by release; play
     * does nothing while it is false.
     */
    private boolean prepared = false;
    private PlaybackCallback callback;
    private AudioManager audioManager;
    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }
    /**
     * The stream type and listeners set here are set again in playUrl and playUrlAndStart whenever
     * release has left the player null.
     */
    public UrlAudioPlayer(Context context){
        this.context = context;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        audioManager = (AudioManager) AgentApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public  void playUrl(Uri uri, MutableLiveData<Boolean> liveData) {

        if (uri == null) {
            return;
        }
        // release sets the player to null, so a fresh one is built with the same stream type and
        // listeners before reuse.
        if(mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnCompletionListener(completionListener);
        }
        LogUtils2.debug("UrlAudioPlayer","play url :"+uri);
        // stop abandons focus and halts current playback before reset returns the player to the
        // idle state, where setDataSource is allowed.
        stop();
        mediaPlayer.reset();
        preparing = true;
        prepared = false;
        try {
            mediaPlayer.setDataSource(AgentApplication.getContext(), uri);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    // play checks this flag, and the posted true tells the observer that play will
                    // now start audio.
                    prepared = true;
                    liveData.postValue(true);
                    LogUtils2.debug("UrlAudioPlayer","onPrepared :"+prepared);
                }
            });
        } catch (Exception e) {
            // When setDataSource or prepareAsync throws, the player is released and the LiveData
            // gets no value for this Uri.
            preparing = false;
            LogUtils2.error("UrlAudioPlayer","",e);
            release();
        }
    }

    /**
     * Starts only after playUrl's preparation has finished and transient focus on the TTS stream
     * is granted.
     */
    public void play(){
        LogUtils2.debug("UrlAudioPlayer","play :"+prepared);
        if(prepared){
            int result = audioManager.requestAudioFocus(audioFocusListener, AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()), AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            LogUtils2.debug("UrlAudioPlayer","OnPreparedListener result :"+result);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mediaPlayer.start();
            }
        }
    }

    public void playUrlAndStart(Uri uri) {
        if (uri == null) {
            return;
        }
        if(mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnCompletionListener(completionListener);
        }


        LogUtils2.debug("UrlAudioPlayer","play url :"+uri);

        stop();
        mediaPlayer.reset();
        preparing = true;
        prepared = false;
        try {
            mediaPlayer.setDataSource(AgentApplication.getContext(), uri);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Focus is requested only after preparation; if it is denied the player stays
                    // prepared but silent, yet the callback still receives state 2.
                    int result = audioManager.requestAudioFocus(audioFocusListener, AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()), AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    LogUtils2.debug("UrlAudioPlayer","OnPreparedListener result :"+result);
                    if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                        mediaPlayer.start();
                    }
                    callback.onStateChanged(2);
                }
            });
        } catch (Exception e) {
            preparing = false;
            LogUtils2.error("UrlAudioPlayer","",e);
            release();
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not then call the completion
     * listener; the player is released either way.
     */
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            LogUtils2.debug("UrlAudioPlayer","what :"+what+", extra :"+extra);
            release();
            return true;
        }
    };

    /**
     * Each finished playback frees the player, so replaying needs another playUrl or
     * playUrlAndStart call.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            release();
        }
    };

    /**
     * Always gives up audio focus, but pauses and stops only a player that is loading or loaded
     * and currently playing. Exceptions from the player are logged rather than thrown.
     */
    public void stop(){
        try {
            audioManager.abandonAudioFocus(audioFocusListener);
            if(mediaPlayer != null && preparing){
                if(mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mediaPlayer.stop();
                }
            }
        }catch (Exception e){
            LogUtils2.error("UrlAudioPlayer","",e);
        }
    }
    public boolean isPlaying(){
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }
    /**
     * Frees the native player and resets both flags. Afterwards play does nothing because prepared
     * is false, and callers of playUrlAndStart need to call setCallback again.
     */
    public void release(){
        stop();
        if(mediaPlayer != null){
            mediaPlayer.release();
        }
        preparing = false;
        prepared = false;
        mediaPlayer = null;
        context = null;
        callback = null;
    }

    /**
     * Any focus change, a loss or a gain alike, releases the player and ends playback.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    release();
                }
            };
}
