/*
 * Shows a radio card for the system music app: a list of stations, a title, a cover and play/pause
 * and next buttons, plus links that open the music app. The card data and the current and target
 * play positions live in the FmRadioManager singleton, which both the view and its response
 * callback read and write. Picking a station records the target position, sends a
 * SystemIntentCommand as Gson JSON through SystemAppBridge, and the callback makes the target the
 * current position on success. While attached, a broadcast receiver follows play state, track
 * metadata and album art broadcasts to update the button, title and cover and to report listening
 * time. initView must run before loadCardData, and the receiver exists only between attach and
 * detach.
 */
package com.vivo.agent.view.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.FontsUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.systemapp.SystemAppBridge;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.intentparser.GlobalCommandBuilder;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.FMRadioCardData;
import com.vivo.agent.service.FmRadioManager;
import com.vivo.agent.service.MusicServiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.MediaDataReporter;
import com.vivo.agent.view.adapter.FMRadioCardItemAdapter;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;
import com.vivo.aivoice.sdk.SystemAppResponseEvent;
import com.vivo.aivoice.sdk.command.SystemIntentCommand;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card for radio results. It keeps no station list of its own: every lookup goes through
 * FmRadioManager's card data and play positions.
 */
public class FMRadioCardView extends BaseDynamicScrollCardView implements CardBindable {
    private static final String TAG = "FMRadioCardView";
    private ListView listView;
    private FMRadioCardItemAdapter adapter;
    private View contentLayout;
    private View centerView;
    private View lineView;
    private ImageView iconView;
    private TextView appNameView;
    private CardSourceView sourceView;
    private ImageView controlButton, nextButton;
    private ImageView coverView;
    private TextView radioNameView;
    /**
     * These three action strings are final fields set from literals, so they count as constant
     * variables, which is what lets the receiver's switch use them as case labels. Dropping final
     * or computing them would stop that switch from compiling.
     */
    private final String playstatechanged = "com.android.music.playstatechanged";
    private final String metachanged = "com.android.music.metachanged";
    private final String albumArtChanged = "com.android.music.new.send_music_album_url";
    /**
     * Created anew on each attach and unregistered on detach. It stays null until the first
     * attach.
     */
    private MusicBroadcastReceiver receiver = null;
    /**
     * Together with dateTimeFormat, this turns a schedule time such as "08:30:00" into a timestamp
     * for that time today, by formatting today's date and parsing date plus time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Program length, set by reportRadioStart and read by reportRadioProgress. It stays 0 until a
     * start has been reported.
     */
    private long durationMillis;
    /**
     * How far into the program playback was when the last start was reported. reportRadioProgress
     * subtracts it to get the time actually listened.
     */
    private long elapsedMillis = -1;
    /**
     * Handles the music app's reply to a switch command. The same instance is given to
     * FmRadioManager in loadCardData and to SystemAppBridge in sendCommand.
     */
    private SystemAppBridge.ConnectionCallback responseCallback = new SystemAppBridge.ConnectionCallback() {
        @Override
        public void onServiceConnected() {
            LogUtils2.i(TAG, "fm radio callback onServiceConnected！");
        }

        @Override
        public void onEvent(String s) {
            LogUtils2.i(TAG, "item click callback event: " + s);
            // Empty or unparsable replies are dropped with no success or failure sent to
            // EventDispatcher.
            if (!TextUtils.isEmpty(s) && isJsonValid(s)) {
                SystemAppResponseEvent event = new Gson().fromJson(s, SystemAppResponseEvent.class);
                // Keys that are missing from the payload come back as null. That is why info is
                // checked for emptiness before a fallback is shown.
                Map<String, String> maps = event.getPayload();
                String info = maps.get("nlgtext");
                String song = maps.get("song");
                String isPlaying = maps.get("isPlaying");
                String singer = maps.get("singer");
                LogUtils2.d(TAG, "item callback singer: " + singer
                  + " song: " + song + " isPlaying: " + isPlaying);
                if ("success".equals(event.getRes())) {
                    LogUtils2.i(TAG, "in switch callback success event");
                    // On success only the title is updated here. The button icon is left to the
                    // play state broadcast.
                    updateRadioTitle(singer, song);
                    // Makes the target set in playPosition the current position. Then the station
                    // id at that index is saved as the last played radio.
                    FmRadioManager.getInstance().setCurPlayPosition(
                      FmRadioManager.getInstance().getTargetPosition());
                    String radioId = FmRadioManager.getInstance().getRadioCardData().getContentList()
                      .get(FmRadioManager.getInstance().getCurPlayPosition()).getId() + "";
                    LogUtils2.i(TAG, "radioId: " + radioId);
                    AgentPreferences.setSavedRadioId(radioId);
                    EventDispatcher.getInstance().onRespone("success");
                } else {
                    LogUtils2.i(TAG, "in switch callback fail event");
                    // On failure the current position is kept when the direction is forward,
                    // otherwise it becomes target plus one. playPosition always sets the forward
                    // direction, so commands sent from this view leave the position unchanged.
                    if (FmRadioManager.getInstance().isNextDirection()) {
                        FmRadioManager.getInstance().setCurPlayPosition(
                          FmRadioManager.getInstance().getCurPlayPosition());
                    } else {
                        FmRadioManager.getInstance().setCurPlayPosition(
                          FmRadioManager.getInstance().getTargetPosition() + 1);
                    }
                    // Falls back to the generic music failure text when the reply has no spoken
                    // text.
                    if (TextUtils.isEmpty(info) && mContext != null) {
                        info = mContext.getString(R.string.notes_music_failed);
                    }
                    EventDispatcher.getInstance().requestDisplay(info);
                    EventDispatcher.getInstance().onRespone("failure");
                }
            }
        }
    };

    public FMRadioCardView(Context context) {
        super(context);
    }

    public FMRadioCardView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public FMRadioCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FMRadioCardView(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
    }

    @Override
    public void initView(int layoutId) {
        super.initView(layoutId);
        listView = findViewById(R.id.radiofm_listview);
        LinearLayout fm_ly = findViewById(R.id.fm_ly);
        centerView = findViewById(R.id.card_radio_center);
        contentLayout = findViewById(R.id.card_radio_content_layout);
        lineView = findViewById(R.id.v_line);
        // The icon and app name views come from the base module's R class, not from this module's.
        iconView = findViewById(com.vivo.base.agent.R.id.appCompatImageViewIcon);
        appNameView = findViewById(com.vivo.base.agent.R.id.appCompatTextViewName);
        sourceView = findViewById(R.id.radio_card_source);
        coverView = findViewById(R.id.card_radio_picture);
        radioNameView = findViewById(R.id.card_radio_name);

        // Tablets get a heavier title font and a card background on the outer layout.
        if (DeviceUtils.isTablet()) {
            FontsUtils.applyFontWeight70(radioNameView);
            fm_ly.setBackgroundResource(R.drawable.card_background);
        }

        controlButton = findViewById(R.id.card_radio_control_btn);
        nextButton = findViewById(R.id.card_radio_next_btn);
        // The app name is fixed at 10sp whatever the device.
        appNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
          10);
        // The music app icon is picked by phone series, not read from the installed app.
        if (RomVersionUtil.isIqooSeriesPhone()) {
            iconView.setImageDrawable(mContext.getDrawable(R.drawable.icon_sys_monster_bbkmusic));
        } else {
            iconView.setImageDrawable(mContext.getDrawable(R.drawable.icon_sys_funtouch_bbkmusic));
        }
        lineView.setVisibility(DeviceUtils.isTablet() ? View.VISIBLE : View.GONE);
        // The label is the music app's installed name followed by a broadcasting station suffix
        // string.
        appNameView.setText(AppIconManager.getInstance().
          getAppName("com.android.bbkmusic") + mContext.getString(R.string.broadcasting_station_with_line));
        coverView.setImageDrawable(mContext.getDrawable(R.drawable.discover_new_song_cover_bg));
        sourceView.setOnClickListener(view -> FMRadioCardView.this.onSourceClick(view));
        centerView.setOnClickListener(view -> FMRadioCardView.this.onCenterClick(view));
        controlButton.setOnClickListener(view -> FMRadioCardView.this.onControlClick(view));
        nextButton.setOnClickListener(view -> FMRadioCardView.this.onNextClick(view));

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnItemClickListener((parent, view, position, id) ->
          FMRadioCardView.this.onItemClick(parent, view, position, id));
        // Reports that the card was shown, under the same source code "5" used by every
        // MediaDataReporter call in this class.
        MediaDataReporter.reportSystemMusicEvent( true, "5", "");
        // On phones the center area is laid out for the display mode. On tablets it keeps the
        // layout as inflated.
        if (!DeviceUtils.isTablet()) {
            adjustLayoutForMode(mDisplayMode == 1, centerView);
        }
    }

    private void onSourceClick(View view) {
        openMusicApp();
    }

    private void onCenterClick(View view) {
        openMusicApp();
    }

    /**
     * The playing state is read before toggling, so the report names the action the tap performs.
     * Progress is reported only when pausing. playPause(0) then toggles playback.
     */
    private void onControlClick(View view) {
        if (MusicServiceManager.getInstance().isPlaying()) {
            reportRadioProgress();
            MediaDataReporter.reportSystemMusicData("5", "pause", true, "", "");
        } else {
            MediaDataReporter.reportSystemMusicData("5", "play", true, "", "");
        }
        MusicServiceManager.getInstance().playPause(0);
    }

    /**
     * Reports progress for the station being left and shows the play icon until a play state
     * broadcast arrives. The next index wraps to the start: with 5 items and current position 4, 4
     * + 1 = 5 equals the size, so it becomes 0. A current position of -1 gives 0.
     */
    private void onNextClick(View view) {
        reportRadioProgress();
        setControlBtnDisplay(false);
        int nextPosition = FmRadioManager.getInstance().getCurPlayPosition() + 1;
        if (nextPosition == FmRadioManager.getInstance().getRadioCardData().getContentList().size()) {
            nextPosition = 0;
        }
        playPosition(nextPosition);
        MediaDataReporter.reportSystemMusicData("5", "next", true, "", "");
    }

    /**
     * The list position is the index into getContentList, because the adapter is built from that
     * same list. The report numbers items from 1, so position 0 is sent as "1".
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        reportRadioProgress();
        playPosition(position);
        String name = FmRadioManager.getInstance().getRadioCardData().
          getContentList().get(position).getTitle();
        MediaDataReporter.reportSystemMusicData("5", "clickItem", true, name, position + 1 + "");
    }

    /**
     * Guards calls that arrive before initView has found the button, for example from the receiver
     * or the callback.
     */
    public void setControlBtnDisplay(boolean isPlaying) {
        if (controlButton == null) {
            LogUtils2.e(TAG, "the control button is null");
            return;
        }
        LogUtils2.d(TAG, "setControlBtnDisplay isPlaying: " + isPlaying);
        if (isPlaying) {
            controlButton.setImageResource(R.drawable.ic_media_pause);
        } else {
            controlButton.setImageResource(R.drawable.ic_media_play);
        }
    }

    /**
     * Opens the music app. On the lock screen the launch intent is left in GlobalCommandBuilder
     * and an app-open payload is dispatched instead of starting the activity directly. Any
     * exception during the launch is caught and reported as a failed jump. sessionId stays empty
     * when no card data is loaded.
     */
    public void openMusicApp() {
        Intent intent = mContext.getPackageManager()
          .getLaunchIntentForPackage("com.android.bbkmusic");
        String sessionId = "";
        if (FmRadioManager.getInstance().getRadioCardData() != null) {
            sessionId = FmRadioManager.getInstance().getRadioCardData().getSessionId();
        }
        try {
            if (SpecialStateBaseUtil.checkLockScreen(mContext)) {
                GlobalCommandBuilder.mActivityIntent = intent;
                VerticalsPayload launchMusic = PayloadBuilder
                  .buildAppOpen("open_intent", null);
                FullScreenStateHolder.getInstance().setAnimating(true);
                PayloadSender.dispatch((VivoPayload) launchMusic);
            } else {
                mContext.startActivity(intent);
            }
            DataReportUtil.getInstance()
              .reportPullEvent("com.android.bbkmusic", "app", sessionId, "1",
                "broadcast.play_radio", true);
            MediaDataReporter.reportSystemMusicData("5", "cp_jump", true, "", "");
        } catch (Exception e) {
            DataReportUtil.getInstance()
              .reportPullEvent("com.android.bbkmusic", "app", sessionId, "1",
                "broadcast.play_radio", false);
            MediaDataReporter.reportSystemMusicData("5", "cp_jump", true, "", "");
            LogUtils2.e(TAG, e.getMessage());
        }
    }

    /**
     * Asks the music app to play the item at position. The direction is set to forward before the
     * bounds check, so it changes even when nothing is sent. Only the upper bound is checked.
     */
    public void playPosition(int position) {
        LogUtils2.d(TAG, "with position: " + position);
        FmRadioManager.getInstance().setNextDirection(true);
        if (FmRadioManager.getInstance().getRadioCardData() == null ||
          position >= FmRadioManager.getInstance().getRadioCardData()
            .getContentList().size()) {
            return;
        }
        // Recorded before sending so responseCallback can commit it as the current position once
        // the reply says success.
        FmRadioManager.getInstance().setTargetPosition(position);
        // The item's third-party id is sent, and its title is sent twice, as both content and
        // content_text.
        Map<String, String> params = new HashMap<>(3);
        params.put("imusic_id",
          FmRadioManager.getInstance().getRadioCardData().getContentList()
            .get(position).getThirdId());
        params.put("content",
          FmRadioManager.getInstance().getRadioCardData().getContentList()
            .get(position).getTitle());
        params.put("content_text",
          FmRadioManager.getInstance().getRadioCardData().getContentList()
            .get(position).getTitle());
        // The command carries the card's title text and action and targets the music app package.
        SystemIntentCommand command = new SystemIntentCommand(0,
          0, FmRadioManager.getInstance().getRadioCardData().getTitleText(),
          FmRadioManager.getInstance().getRadioCardData().getAction(), params,
          "com.android.bbkmusic", "", false);
        sendCommand(command);
    }

    @Override
    public void loadCardData(BaseCardData cardData) {
        super.loadCardData(cardData);
        LogUtils2.d(TAG, "in loadCardData");
        if (cardData instanceof FMRadioCardData) {
            FMRadioCardData data = (FMRadioCardData) cardData;
            FmRadioManager.getInstance().setRadioCardData(data);
            FmRadioManager.getInstance().setCommandCallback(responseCallback);
            if (CollectionUtils.isEmpty(data.getContentList())) {
                listView.setVisibility(View.GONE);
                return;
            } else {
                if (data.isHideCardContent()) {
                    hideCardContent();
                } else {
                    showCardContent();
                }
            }
            listView.setVisibility(View.VISIBLE);

            adapter = new FMRadioCardItemAdapter(mContext, data.getContentList());
            listView.setAdapter(adapter);
            // The current position belongs to the manager, not to this card, and is used as an
            // index into the newly loaded list. A negative value means nothing is playing yet, so
            // the title is cleared.
            if (FmRadioManager.getInstance().getCurPlayPosition() >= 0) {
                String radioName = FmRadioManager.getInstance().getRadioCardData().getContentList()
                  .get(FmRadioManager.getInstance().getCurPlayPosition()).getTitle();
                LogUtils2.i(TAG, "loadCardData radioName: " + radioName + "  radioTitle: " +
                  FmRadioManager.getInstance().getRadioCardData().getContentList()
                    .get(FmRadioManager.getInstance().getCurPlayPosition()).getLatestProgramTitle());
                radioNameView.setText(radioName);
            } else {
                radioNameView.setText("");
            }

            if (!TextUtils.isEmpty(data.getRadioAlbumUrl())) {
                if (data.getRadioAlbumUrl().startsWith("content://")) {
                    Uri uri = Uri.parse(data.getRadioAlbumUrl());
                    ImageLoader.getInstance().loadUriRoundedCorners(mContext, uri, coverView, R.drawable.discover_new_song_cover_bg, 10);
                } else {
                    ImageLoader.getInstance().loadRounded(mContext, data.getRadioAlbumUrl(), coverView, R.drawable.discover_new_song_cover_bg, 10);
                }
            }

            if (data.isPlaying()) {
                setControlBtnDisplay(true);
            } else {
                setControlBtnDisplay(false);
            }
            nextButton.setImageResource(R.drawable.ic_media_next);
        } else {
            LogUtils2.w(getClass().getSimpleName(), "loadCardData # data is invalid!");
        }
    }

    @Override
    public int getCardType() {
        return 58;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils2.i(TAG, "onDetachedFromWindow");
        if (receiver != null) {
            ActivityLauncher.unregisterReceiverSafely(mContext, receiver);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils2.d(TAG, "onAttachedToWindow");
        receiver = new MusicBroadcastReceiver();
        IntentFilter iF = new IntentFilter();
        iF.addAction(playstatechanged);
        iF.addAction(metachanged);
        iF.addAction(albumArtChanged);
        ActivityLauncher.registerReceiverWithFlags(mContext, receiver, iF,
          Context.RECEIVER_EXPORTED);
        if (FmRadioManager.getInstance().getRadioCardData() != null) {
            // A state of -1 marks the card as not playing and 1 marks it as playing. Any other
            // value keeps the stored flag, and the button then follows that flag.
            int musicPlayState = MusicServiceManager.getInstance().getPlayingState();
            if (musicPlayState == -1) {
                FmRadioManager.getInstance().getRadioCardData().setIsPlaying(false);
            } else if (musicPlayState == 1) {
                FmRadioManager.getInstance().getRadioCardData().setIsPlaying(true);
            }
            if (FmRadioManager.getInstance().getRadioCardData().isPlaying()) {
                setControlBtnDisplay(true);
            } else {
                setControlBtnDisplay(false);
            }
        }
    }

    @Override
    public void hideCardContent() {
        LogUtils2.i(TAG, "hideCardContent");
        listView.setVisibility(View.GONE);
        sourceView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        if (FmRadioManager.getInstance().getRadioCardData() != null) {
            FmRadioManager.getInstance().getRadioCardData().setHideCard(true);
        }
    }

    @Override
    public void showCardContent() {
        LogUtils2.d(TAG, "showCardContent");
        listView.setVisibility(View.VISIBLE);
        sourceView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        if (FmRadioManager.getInstance().getRadioCardData() != null) {
            FmRadioManager.getInstance().getRadioCardData().setHideCard(false);
        }
    }

    /**
     * The reply to this command comes back through responseCallback, not through a return value.
     */
    private void sendCommand(SystemIntentCommand command) {
        Gson gson = new Gson();
        String jsonCommand = gson.toJson(command);
        LogUtils2.i(TAG, "jsonCommand : " + jsonCommand);
        SystemAppBridge.getInstance().execute(jsonCommand, responseCallback);
    }

    /**
     * Only the singer is shown as the title. The song is only logged.
     */
    private void updateRadioTitle(String singer, String song) {
        LogUtils2.i(TAG, "updateRadioTitle singer: " + singer + " song: " + song);
        radioNameView.setText(singer);
    }

    /**
     * Returns true when the text parses as either a JSON object or a JSON array. It returns false
     * only when both fail.
     */
    private static boolean isJsonValid(String json) {
        try {
            new JSONObject(json);
        } catch (JSONException ex) {
            try {
                new JSONArray(json);
            } catch (JSONException ex1) {
                LogUtils2.d(TAG, "isJsonValid: false");
                return false;
            }
        }
        LogUtils2.d(TAG, "isJsonValid: true");
        return true;
    }

    /**
     * Reports that a program started, with its full length and how far into it playback began.
     * Example: start "22:00:00" and end "01:00:00" parse as today, the end comes before the start,
     * so one day is added and durationMillis is 3 hours, sent as "10800". At 23:00 elapsedMillis
     * is 1 hour, sent as "3600". Any exception, such as missing data, a bad index or an unparsable
     * time, is caught and logged.
     */
    public void reportRadioStart() {
        try {
            FMRadioCardData.FMRadioItem radioItem = FmRadioManager.getInstance().getRadioCardData()
              .getContentList().get(FmRadioManager.getInstance().getCurPlayPosition());
            String app = getResources().getString(R.string.app_imusic_appname);
            String radioName = radioItem.getTitle();
            Date startDate = dateTimeFormat.parse(dateFormat.format(new Date())
              + " " + radioItem.getStartTime());
            Date endDate = dateTimeFormat.parse(dateFormat.format(new Date())
              + " " + radioItem.getEndTime());
            // getStartTime and getEndTime must be "HH:mm:ss" strings to join with the date into
            // the "yyyy-MM-dd HH:mm:ss" pattern.
            if (startDate != null && endDate != null) {
                long startLong = startDate.getTime();
                long endLong = endDate.getTime();
                LogUtils2.e(TAG, "startLong:" + startLong + "   endLong:" + endLong);

                if (endLong < startLong) {
                    endLong += 24 * 60 * 60 * 1000;
                }
                durationMillis = endLong - startLong;
                String telecast_Playback_Time = durationMillis / 1000 + "";
                elapsedMillis = System.currentTimeMillis() - startLong;
                String played_radio_time = elapsedMillis / 1000 + "";
                MediaDataReporter.reportVideoPlayStart("0",
                  "radio", true, "0", "", radioName, app,
                  telecast_Playback_Time, played_radio_time);
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, "Exception:" + e.getMessage());
        }
    }

    /**
     * Reports the end of listening. The broadcast time is now minus the program start, and the
     * listened time subtracts elapsedMillis from the last start report. Example: the start was
     * reported at 23:00 on a 22:00 program (elapsed 3600 s) and now is 23:30, so "5400" is sent
     * for the broadcast and "1800" for the listen. The length sent is whatever the last start
     * report stored.
     */
    public void reportRadioProgress() {
        try {
            FMRadioCardData.FMRadioItem radioItem = FmRadioManager.getInstance().getRadioCardData()
              .getContentList().get(FmRadioManager.getInstance().getCurPlayPosition());
            Date startDate = dateTimeFormat.parse(dateFormat.format(new Date())
              + " " + radioItem.getStartTime());
            if (startDate != null) {
                long startLong = startDate.getTime();
                long currentLong = System.currentTimeMillis();
                String radioName = radioItem.getTitle();
                String app = getResources().getString(R.string.app_imusic_appname);
                String telecast_Playback_Time = durationMillis / 1000 + "";
                String played_telecast_time = (currentLong - startLong) / 1000 + "";
                String played_radio_time = ((currentLong - startLong) -
                  this.elapsedMillis) / 1000 + "";
                MediaDataReporter.reportVideoPlayEnd("0",
                  "radio", true, "0", "", radioName, app,
                  telecast_Playback_Time, played_radio_time, played_telecast_time);
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, "Exception:" + e.getMessage());
        }
    }

    /**
     * Inner class, so it updates this card's views and timing fields directly.
     */
    private class MusicBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils2.i(TAG, "FMRadioBroadCastReceiver onReceive: " + intent);
            String action = intent.getAction();
            switch (action) {
                case playstatechanged:// 收到广播后操作UI
                    LogUtils2.e(TAG, "get playing = " + intent.getBooleanExtra("playing",
                      true));
                    // A missing "playing" extra counts as playing.
                    if (intent.getBooleanExtra("playing", true)) {
                        FMRadioCardView.this.setControlBtnDisplay(true);
                        if (FmRadioManager.getInstance().getRadioCardData() != null) {
                            FmRadioManager.getInstance().getRadioCardData().setIsPlaying(true);
                        }
                        reportRadioStart();
                    } else {
                        FMRadioCardView.this.setControlBtnDisplay(false);
                        if (FmRadioManager.getInstance().getRadioCardData() != null) {
                            FmRadioManager.getInstance().getRadioCardData().setIsPlaying(false);
                        }
                        // On pause, progress is reported here only once today's end time for the
                        // program has passed. Pauses made through the control button are reported
                        // in onControlClick instead.
                        try {
                            FMRadioCardData.FMRadioItem radioItem = FmRadioManager.getInstance()
                              .getRadioCardData().getContentList()
                              .get(FmRadioManager.getInstance().getCurPlayPosition());
                            Date endDate = dateTimeFormat.parse(dateFormat.format(new Date())
                              + " " + radioItem.getEndTime());
                            long currentLong = System.currentTimeMillis();
                            if (currentLong >= endDate.getTime()) {
                                reportRadioProgress();
                            }
                        } catch (Exception e) {
                            LogUtils2.e(TAG, "Exception:" + e.getMessage());
                        }
                    }
                    break;
                // Metadata changes show the artist as the title and reset the button to the play
                // icon.
                case metachanged:// 收到广播后操作UI
                    String artist = intent.getStringExtra("artist");
                    String track = intent.getStringExtra("track");
                    LogUtils2.i(TAG, "artist: " + artist + " track: " + track);
                    radioNameView.setText(artist);
                    setControlBtnDisplay(false);
                    break;
                case albumArtChanged:
                    String localPath = intent.getStringExtra("local_path");
                    String url = intent.getStringExtra("ALBUM_URL");
                    LogUtils2.d(TAG, "path: " + localPath + "  url: " + url);
                    if (!TextUtils.isEmpty(url)) {
                        ImageLoader.getInstance().loadRounded(mContext, url,
                          coverView, R.drawable.discover_new_song_cover_bg, 10);
                    } else if (!TextUtils.isEmpty(localPath)) {
                        if (localPath.startsWith("content://")) {
                            Uri uri = Uri.parse(localPath);
                            ImageLoader.getInstance().loadUriRoundedCorners(mContext, uri, coverView, R.drawable.discover_new_song_cover_bg, 10);
                        } else {
                            ImageLoader.getInstance().loadRounded(mContext, localPath, coverView, R.drawable.discover_new_song_cover_bg, 10);
                        }
                    } else {
                        coverView.setImageResource(R.drawable.discover_new_song_cover_bg);
                    }
                    break;
            }
            // After any broadcast, a visible list is redrawn so its items can reflect the new
            // state.
            if (adapter != null && listView.getVisibility() == View.VISIBLE) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
