/*
 * Shows a radio card in either a full-screen or a floating layout, each inflated from its own view
 * stub in setCardStyle. setCardStyle must run before bindCardData, because it finds the cover,
 * title, control button and source footer that bindCardData writes to, and it also wires every
 * click handler. Tapping the center area or the footer's "more" link launches the app named by the
 * bound data's package name and reports whether the launch succeeded. The control button sends a
 * media play or pause key through AudioManager and swaps its own icon to match.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.vivo.agent.R;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.RadioCardData;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

/**
 * FM电台卡片
 */
public class RadioCardView extends BaseCardView implements CardBindable {
    private final String tag = "RadioCardView";
    private ViewStub floatStub;
    private ViewStub fullStub;
    private View centerView; // 播放界面
    private View floatView;
    private View fullView;
    private ImageView pictureView; // 封面图片
    private TextView titleView; // 歌名
    private ImageView controlButton; // 控制按钮
    private CardSourceView sourceView;
    /**
     * Holds the last bound data; the click handlers read it when tapped and do nothing while it is
     * still null.
     */
    private RadioCardData cardData;

    public RadioCardView(Context context) {
        super(context);
    }

    public RadioCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RadioCardView(Context context, ViewGroup uiContainer, int cardStyle) {
        super(context, uiContainer, cardStyle);
    }

    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);
        // The stubs are looked up on every call, but a stub replaces itself in the hierarchy once
        // inflated. The null checks on fullView and floatView therefore reuse an already inflated
        // layout instead of inflating again.
        floatStub = (ViewStub) findViewById(R.id.float_radio_view_stub);
        fullStub = (ViewStub) findViewById(R.id.full_radio_view_stub);
        // Style 1 selects the full-screen layout and any other value selects the floating one;
        // both layouts use the same child ids, so only the parent view differs.
        if (this.cardStyle == 1) {
            if (fullView == null) {
                fullView = fullStub.inflate();
            }
            centerView = fullView.findViewById(R.id.card_radio_center);
            pictureView = (ImageView) fullView.findViewById(R.id.card_radio_picture);
            titleView = (TextView) fullView.findViewById(R.id.card_radio_title);
            controlButton = (ImageView) fullView.findViewById(R.id.card_radio_control_btn);
            sourceView = (CardSourceView) fullView.findViewById(R.id.radio_card_foot);
            // Only the full-screen variant gets the card background applied to its center view.
            applyBackground(this.cardStyle == 1, centerView);
        } else {
            if (floatView == null) {
                floatView = floatStub.inflate();
            }
            centerView = floatView.findViewById(R.id.card_radio_center);
            pictureView = (ImageView) floatView.findViewById(R.id.card_radio_picture);
            titleView = (TextView) floatView.findViewById(R.id.card_radio_title);
            controlButton = (ImageView) floatView.findViewById(R.id.card_radio_control_btn);
            sourceView = (CardSourceView) floatView.findViewById(R.id.radio_card_foot);
        }

        // Default cover shown until bindCardData supplies an image.
        pictureView.setImageDrawable(context.getDrawable(R.drawable.discover_new_song_cover_bg));
        // This handler and the footer's "more" handler do the same thing: start the bound
        // package's launch intent, report true on success, or report false if starting throws any
        // exception.
        centerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardData == null) {
                    return;
                }
                String sessionId = cardData.getSessionId();
                String packageName = cardData.getPackageName();
                Intent intent1 = new Intent();
                intent1 = context.getPackageManager().getLaunchIntentForPackage(packageName);
                try {
                    context.startActivity(intent1);
                    DataReportUtil.getInstance().reportPullEvent(
                            packageName,
                            "app",
                            sessionId,
                            "1",
                            "",
                            true);
                } catch (Exception e) {
                    DataReportUtil.getInstance().reportPullEvent(
                            packageName,
                            "app",
                            sessionId,
                            "1",
                            "",
                            false);
                }
            }
        });
        controlButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isMusicActive reports audio playback on the whole device, not only from the
                // radio app, so the choice between pause and play follows the global playback
                // state.
                AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (mAudioManager.isMusicActive()) {
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
                    // Pausing switches the icon to play and playing switches it to pause, so the
                    // icon shows the action the next tap will request.
                    controlButton.setImageDrawable(getTintedDrawable(
                            context, R.drawable.ic_media_play, R.color.btn_back_color));
                } else {
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
                    controlButton.setImageDrawable(getTintedDrawable(
                            context, R.drawable.ic_media_pause, R.color.btn_back_color));
                }
            }
        });

        // Fetches the footer again from the active layout, which gives the same view found above.
        // It then sets the right-hand text to the "more" label and shows the check-more link.
        sourceView = (CardSourceView) (this.cardStyle == 1 ? fullView : floatView).findViewById(R.id.radio_card_foot);
        sourceView.setRithtText(context.getString(R.string.duer_bottom_more));
        sourceView.setCheckMoreVisibility(true);
        sourceView.setCheckMoreClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardData == null) {
                    return;
                }
                String sessionId = cardData.getSessionId();
                String packageName = cardData.getPackageName();
                Intent intent = new Intent();
                intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                try {
                    context.startActivity(intent);
                    DataReportUtil.getInstance().reportPullEvent(
                            packageName,
                            "app",
                            sessionId,
                            "1",
                            "",
                            true);
                } catch (Exception e) {
                    DataReportUtil.getInstance().reportPullEvent(
                            packageName,
                            "app",
                            sessionId,
                            "1",
                            "",
                            false);
                }
            }
        });
    }

    @Override
    public void bindCardData(BaseCardData cardData) {
        super.bindCardData(cardData);
        // Data of any other type leaves these views unchanged and only logs a warning after the
        // base class has run.
        if (cardData instanceof RadioCardData) {
            RadioCardData radioCardData = (RadioCardData) cardData;
            this.cardData = radioCardData;
            // The icon is reset to pause on every bind, showing the station as playing without
            // checking AudioManager.
            controlButton.setImageDrawable(getTintedDrawable(
                    context, R.drawable.ic_media_pause, R.color.btn_back_color));
            titleView.setText(radioCardData.getTitle());
            // The footer's app name and icon are filled only when a package name is present;
            // otherwise the footer keeps whatever it showed before.
            if (!TextUtils.isEmpty(radioCardData.getPackageName())) {
                sourceView.getTextViewName().setText(AppIconManager.getInstance().getAppName(radioCardData.getPackageName()));
                sourceView.getImageViewIcon().setImageDrawable(AppIconManager.getInstance().getAppIcon(radioCardData.getPackageName()));
                sourceView.announceTalkback();
            }
            // With no cover URL the default cover is set directly. Otherwise the loader shows the
            // same default as a placeholder while it fetches a rounded image.
            if (TextUtils.isEmpty(radioCardData.getUrl())) {
                pictureView.setImageResource(R.drawable.discover_new_song_cover_bg);
            } else {
                ImageLoader.getInstance().loadRounded(
                        context,
                        radioCardData.getUrl(),
                        pictureView,
                        R.drawable.discover_new_song_cover_bg,
                        6);
            }
        } else {
            LogUtils2.warn(getClass().getSimpleName(), "loadCardData # data is invaild!");
        }
    }

    /**
     * A down event followed by an up event with the same key code makes one complete key press,
     * dispatched as a media key to whatever is handling media buttons.
     */
    private void sendMediaKey(int event) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        mAudioManager.dispatchMediaKeyEvent(new KeyEvent(
                KeyEvent.ACTION_DOWN, event));
        mAudioManager.dispatchMediaKeyEvent(new KeyEvent(
                KeyEvent.ACTION_UP, event));
    }

    /**
     * Returns null when the context is null or the resource yields no drawable. mutate() gives the
     * drawable its own state, so the tint does not spread to other drawables loaded from the same
     * resource. The color is applied as a tint list, so state-dependent colors are kept.
     */
    public Drawable getTintedDrawable(Context context, int vectorDrawableIntId, int tintColorIntId) {
        if (null == context || null == context.getDrawable(vectorDrawableIntId)) {
            return null;
        }
        Drawable drawable = DrawableCompat.wrap(context.getDrawable(vectorDrawableIntId).mutate());
        DrawableCompat.setTintList(drawable, ContextCompat.getColorStateList(context, tintColorIntId));
        return drawable;
    }
}
