/*
 * Links the assistant to the music app's MusicService in two ways. Most playback commands go out
 * as service-start intents that need no binding. Track details, playback state and playPrevious
 * use the IMusicService binder in musicService. serviceConnection sets and clears musicService,
 * checkServiceConnected gates each binder call and may start a rebind, and rebindFlag keeps
 * rebinds from overlapping. Binder calls and a successful bind call keepAlive, which pushes a
 * delayed unbind on the main-thread handler 10 minutes out, so the binding drops after 10 idle
 * minutes.
 */
package com.vivo.agent.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.music.ipc.IMusicService;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AppVersionUtils;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.util.AppStateUtils;
import com.vivo.agent.util.LogUtils2;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicServiceManager {
    private static String logTag = "MusicServiceManager";
    /**
     * Null until onServiceConnected runs, and again after a disconnect, an unbind or a
     * RemoteException in getTrackName.
     */
    private IMusicService musicService;

    private static volatile MusicServiceManager instance;
    //增加一个标记，防止重复绑定
    private AtomicBoolean rebindFlag = new AtomicBoolean(false);

    protected MusicServiceManager() {
    }

    public static MusicServiceManager getInstance() {
        if (instance == null) {
            synchronized (MusicServiceManager.class) {
                if (instance == null) {
                    instance = new MusicServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Both callbacks clear rebindFlag, so a rebind may run again once the last bind has an
     * outcome.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils2.d(logTag, "onServiceConnected------");
            musicService = IMusicService.Stub.asInterface(service);
            rebindFlag.set(false);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils2.d(logTag, "onServiceDisconnected");
            musicService = null;
            rebindFlag.set(false);
        }
    };

    public void bindMusicService() {
        LogUtils2.d(logTag, "bindService----  mService: " + musicService);
        // musicService stays null until onServiceConnected runs later, so binder reads right after
        // this call still find no service.
        if (musicService == null) {
            LogUtils2.d(logTag, "service start bind!!");
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.bbkmusic", "com.android.bbkmusic.service.MusicService"));
            boolean bindResult = ActivityLauncher.bindServiceSafely(AgentApplication.getContext(), intent, serviceConnection, Context.BIND_AUTO_CREATE);
            // A good bind starts the 10-minute idle timer. A failed one is cleaned up and clears
            // rebindFlag, so a later rebind can try again.
            if (bindResult) {
                keepAlive();
            } else {
                LogUtils2.d(logTag, "bind service failed,maybe doesn't have permission to bind to it");
                unbindMusicService();
                rebindFlag.set(false);
            }
        } else {
            LogUtils2.d(logTag, "service is bind!!");
        }
    }

    public void unbindMusicService() {
        LogUtils2.d(logTag, "unbindService mIsHasBind : mService: " + musicService);
        try {
            // Throws IllegalArgumentException when nothing is bound, which is expected after a
            // failed or repeated unbind. musicService is cleared and the pending unbind
            // message is cancelled either way.
            AgentApplication.getContext().unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            LogUtils2.e(logTag, "unbindService has unbind");
        } finally {
            musicService = null;
            handler.removeMessages(1);
        }
    }

    private void rebindService() {
        LogUtils2.d(logTag, "rebind i music service,  mService: " + musicService
                + ", mInvokeReBindServiceFlag: " + rebindFlag);
        // rebindFlag stays true from here until onServiceConnected, onServiceDisconnected or a
        // failed bind clears it, so rebind requests in between are ignored.
        if (!rebindFlag.get()) {
            rebindFlag.set(true);
            unbindMusicService();
            bindMusicService();
        }
    }

    /**
     * With rebindService true a missing binder also starts a rebind. Binding is asynchronous, so
     * this call still returns false and the caller uses its default.
     */
    private boolean checkServiceConnected(boolean rebindService) {
        if (musicService == null) {
            if (rebindService) {
                rebindService();
            }
            return false;
        }
        return true;
    }

    /**
     * Empty track, album, artist and radioId are left out, so with no binder only playing and
     * defaultApp remain. The first three reads never rebind but isPlaying may. Returns null only
     * if building the JSON threw.
     */
    public String getMusicInfo() {
        String musicName = getTrackName();
        String albumName = getAlbumName();
        String artistName = getArtistName();
        String radioId = AgentPreferences.getSavedRadioId();
        String defaultApp = (String) AgentPreferences.getDefaultValue("music_source", "");
        boolean isPlaying = isPlaying();
        String musicInfo = null;
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(musicName)) {
                jsonObject.put("track", musicName);
            }
            if (!TextUtils.isEmpty(albumName)) {
                jsonObject.put("album", albumName);
            }
            if (!TextUtils.isEmpty(artistName)) {
                jsonObject.put("artist", artistName);
            }
            jsonObject.put("playing", isPlaying);
            if (!TextUtils.isEmpty(radioId)) {
                jsonObject.put("radioId", radioId);
            }
            jsonObject.put("defaultApp", defaultApp);
            musicInfo = jsonObject.toString();
            LogUtils2.d(logTag, "musicInfo : " + jsonObject.toString());
        } catch (JSONException e) {
            // ignore
        }
        return musicInfo;
    }

    public void playAtPosition(int position) {
        SmartVoiceManager.getInstance().isSpeaking();
        Intent toggleIntent = new Intent();
        toggleIntent.setComponent(new ComponentName("com.android.bbkmusic", "com.android.bbkmusic.service.MusicService"));
        // Sent as a start-service intent with the playposition command, so it needs no binder.
        toggleIntent.putExtra("command", "playposition");
        toggleIntent.putExtra("position", position);
        sendMusicCommand(AgentApplication.getContext(), toggleIntent);
    }

    public void playPause(int operation) {
        LogUtils2.i(logTag, "call playPause， operation：" + operation);
        SmartVoiceManager.getInstance().isSpeaking();
        Intent toggleIntent = new Intent();
        toggleIntent.setComponent(new ComponentName("com.android.bbkmusic", "com.android.bbkmusic.service.MusicService"));
        boolean versionSupported = isVersionSupported();
        // 1 plays, 2 pauses and any other value toggles; supported music app versions get the
        // _jovi form of play and pause. Example: version 1004000 where isProductMatch(0) is false
        // gives play_jovi for operation 1.
        if (operation == 1) {
            toggleIntent.putExtra("command", versionSupported ? "play_jovi" : "play");
        } else if (operation == 2) {
            toggleIntent.putExtra("command", versionSupported ? "pause_jovi" : "pause");
        } else {
            toggleIntent.putExtra("command", "togglepause");
        }
        sendMusicCommand(AgentApplication.getContext(), toggleIntent);
    }

    /**
     * Todo 如果SDK支持，最好查询其询问是否支持
     */
    public boolean isVersionSupported() {
        boolean isVersionSupported = false;
        int versionCode = AppVersionUtils.getPackageVersionCode(
                AgentApplication.getContext(), "com.android.bbkmusic");

        if (versionCode == 0) {
            // 不存在该版本，直接返回false
            return false;
        }

        LogUtils2.d(logTag, "get imusic version code is: " + versionCode);

        // The threshold is 1001155 when isProductMatch(0) holds and 1004000 otherwise; a version
        // equal to it counts as supported.
        if (DeviceUtils.isProductMatch(0)) {
            isVersionSupported = (versionCode >= 1001155);
        } else {
            isVersionSupported = (versionCode >= 1004000);
        }

        return isVersionSupported;
    }

    public void playNext() {
        SmartVoiceManager.getInstance().isSpeaking();
        Intent nextIntent = new Intent();
        nextIntent.setComponent(new ComponentName("com.android.bbkmusic", "com.android.bbkmusic.service.MusicService"));
        nextIntent.putExtra("command", "next");
        sendMusicCommand(AgentApplication.getContext(), nextIntent);
    }

    private void sendMusicCommand(Context context, Intent command) {
        // A null context or intent sends nothing.
        if (context == null || command == null) {
            return;
        }
        Context cx = new ContextWrapper(context);
        // With ActivityFlagUtil enabled the intent starts a foreground service, otherwise a plain
        // service.
        if (ActivityFlagUtil.isEnabled()) {
            ActivityLauncher.startForegroundServiceSafely(cx, command);
        } else {
            ActivityLauncher.startServiceSafely(cx, command);
        }
    }

    public String getTrackName() {
        String musicName = null;
        // Passes false, so a missing binder gives "" without a rebind, as in getAlbumName and
        // getArtistName.
        if (!checkServiceConnected(false)) {
            LogUtils2.d(logTag, "execute getTrackName , service rebind  mService is null: "
                    + (musicService == null));
            return "";
        }
        try {
            musicName = musicService.getCurrentSongTitle();
            keepAlive();
        } catch (RemoteException e) {
            // Only this reader clears musicService on RemoteException, so the next binder call
            // finds no service and rebinds where it passes true. A failed call returns null.
            musicService = null;
        }
        return musicName;
    }

    public String getAlbumName() {
        String albumName = null;
        if (!checkServiceConnected(false)) {
            LogUtils2.d(logTag, "execute getAlbumName , service rebind mService is null: "
                    + (musicService == null));
            return "";
        }
        // A RemoteException keeps musicService and returns null.
        try {
            albumName = musicService.getCurrentAlbum();
            keepAlive();
        } catch (RemoteException e) {
            //do nothing
        }
        return albumName;
    }

    public String getArtistName() {
        String artistName = null;
        if (!checkServiceConnected(false)) {
            LogUtils2.d(logTag, "execute getArtistName , service rebind :  mService is null: " + (musicService == null));
            return "";
        }
        try {
            artistName = musicService.getCurrentArtist();
            keepAlive();
        } catch (RemoteException e) {
            //do nothing
        }
        return artistName;
    }

    public boolean isPlaying() {
        // 包没有在后台存活
        if (AppStateUtils.getProcessAliveState(AgentApplication.getContext(), "com.android.bbkmusic") == 0) {
            return false;
        }
        boolean isPlaying = false;
        if (!checkServiceConnected(true)) {
            LogUtils2.d(logTag, "execute isPlaying , service rebind : mService is null: " + (musicService == null));
            return false;
        }
        try {
            // Any exception, not only RemoteException, leaves the answer false.
            isPlaying = musicService.isPlaying();
            keepAlive();
        } catch (Exception e) {
            //do nothing
        }
        return isPlaying;
    }

    /**
     * Three-way result: 1 when playing and -1 when bound and not playing. It is 0 when the process
     * is not alive, no binder is held (a rebind starts) or the call threw.
     */
    public int getPlayingState() {
        // 包没有在后台存活
        if (AppStateUtils.getProcessAliveState(AgentApplication.getContext(), "com.android.bbkmusic") == 0) {
            return 0;
        }
        int playingState = 0;
        if (!checkServiceConnected(true)) {
            LogUtils2.d(logTag, "execute isPlayingOrDisConnect , service rebind :  mService is null: " + (musicService == null));
            return 0;
        }
        try {
            boolean isPlaying = musicService.isPlaying();
            playingState = isPlaying ? 1 : -1;
            keepAlive();
        } catch (Exception e) {
            //do nothing
        }

        return playingState;
    }

    public String getTrackId() {
        String trackId = null;
        if (!checkServiceConnected(true)) {
            LogUtils2.d(logTag, "execute getTrackId , service rebind :mService is null: " + (musicService == null));
            return "";
        }
        try {
            // The getCurrentPosition value becomes the id as a decimal string. A failed call
            // leaves null, "" means no binder, and keepAlive runs after either connected outcome.
            long currentId = musicService.getCurrentPosition();
            trackId = String.valueOf(currentId);
        } catch (Exception e) {
            //do nothing
        }
        keepAlive();
        return trackId;
    }

    /**
     * Unlike playNext this uses the binder, so with no binder the request is dropped and only a
     * rebind starts.
     */
    public void playPrevious() {
        SmartVoiceManager.getInstance().isSpeaking();
        if (!checkServiceConnected(true)) {
            LogUtils2.d(logTag, "execute previous music , service rebind : mService is null: " + (musicService == null));
            return;
        }
        try {
            musicService.previous();
            keepAlive();
        } catch (RemoteException e) {
            LogUtils2.e(logTag, "prevMusic remote exception : " + e);
        }
    }

    public long getDuration() {
        if (!checkServiceConnected(true)) {
            LogUtils2.d(logTag, "execute getDuration, service rebind : mService is null: " + (musicService == null));
            return -1;
        }
        // -1 is returned with no binder or a failed call; the value comes from getFileSize.
        long duration = -1;
        try {
            duration = musicService.getFileSize();
            keepAlive();
        } catch (RemoteException e) {
            LogUtils2.e(logTag, "getMusicDuration remote exception : " + e);
        }
        return duration;
    }

    public long getProgress() {
        if (!checkServiceConnected(true)) {
            LogUtils2.d(logTag, "execute getProgress, service rebind :  mService is null: " + (musicService == null));
            return -1;
        }
        // -1 is returned with no binder or a failed call; the value comes from getPlayedTime.
        long progress = -1;
        try {
            progress = musicService.getPlayedTime();
            keepAlive();
        } catch (RemoteException e) {
            LogUtils2.e(logTag, "getMusicProgress remote exception : " + e);
        }
        return progress;
    }

    public void seekTo(long time) {
        LogUtils2.d(logTag, "execute seekTo, service rebind : mService is null: " + (musicService == null));
        if (!checkServiceConnected(true)) {
            return;
        }
        try {
            // Passes time to getNextSongAfter; with no binder only a rebind starts.
            musicService.getNextSongAfter(time);
            keepAlive();
        } catch (RemoteException e) {
            LogUtils2.e(logTag, "seekTo  remote exception : " + e);
        }
    }

    /**
     * Runs on the main looper and holds the manager weakly, ignoring messages once the manager is
     * gone; message 1 unbinds.
     */
    private static class MusicHandler extends Handler {
        private WeakReference<MusicServiceManager> ownerRef;

        private MusicHandler(MusicServiceManager manager) {
            super(Looper.getMainLooper());
            ownerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MusicServiceManager manager = ownerRef.get();
            if (manager == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    manager.unbindMusicService();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Built with the instance, before any method can queue or cancel message 1.
     */
    private MusicHandler handler = new MusicHandler(this);

    public void scheduleUnbind() {
        // Dropping the pending unbind first means each call restarts the countdown instead of
        // adding a second one.
        handler.removeMessages(1);
        // 1000 * 60 * 10 = 600000 ms, ten minutes.
        handler.sendEmptyMessageDelayed(1, 1000 * 60 * 10);
    }

    /**
     * Binder readers call this after each call, so the binding is released only after 10 minutes
     * without one.
     */
    public void keepAlive() {
        scheduleUnbind();
    }
}
