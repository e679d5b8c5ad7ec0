/*
 * Renders a chat answer card. setCardStyle picks one of three stub layouts (full, flip or float),
 * inflates it and binds its text and image views. loadCardData then fills that layout from a
 * ChatCardData and opens the card's link once, when the data first arrives. With the chat flag
 * set, the styled layout is hidden and the answer moves into either an atmosphere layout (when an
 * atmosphere URL is set) or a chat answer layout with like and unlike buttons, which setModel
 * restyles by role, night mode and a playback flag. setCardStyle must run before loadCardData,
 * because the text and image views it binds are used there without null checks.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable2;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.AgentFlags;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.emoji.NlgTextUtils;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.ChatCardData;
import com.vivo.agent.pushview.view.PushViewActivity;
import com.vivo.agent.util.AccessibilityUtil;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

public class ChatCardView extends BaseCardView implements ChatCard {
    /**
     * Declared final with constant initializers, so they are constant variables and can serve as
     * the case labels in setModel.
     */
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int modeThree = 3;
    private int textColorWhite;
    private int textColorDefault;
    private int xiaoiceTextColor;
    private int fullSkillTitleColor;
    private String tag;
    /**
     * Stubs are looked up again on each setCardStyle call. Each is inflated at most once per card,
     * and the result is kept in the matching view field below.
     */
    private ViewStub floatAnswerStub;
    private ViewStub fullAnswerStub;
    private ViewStub chatAnswerStub;
    private ViewStub atmosphereStub;
    private ViewStub flipAnswerStub;
    /**
     * Inflated answer layouts. Each stays null until its stub is inflated, and loadCardData checks
     * which ones are non-null to decide what to hide.
     */
    private View floatAnswerView;
    private View fullAnswerView;
    private View chatAnswerView;
    /**
     * Last data bound by loadCardData. The like click listener reads and updates its like state.
     */
    private ChatCardData cardData;
    /**
     * Points into the layout most recently inflated by setCardStyle.
     */
    private TextView textContent;
    private ImageView chatImage;
    /**
     * These buttons, and the full text, full image and widget views below, are found only when the
     * chat answer layout is first inflated in loadCardData. They stay null until a chat-flagged
     * card without an atmosphere URL is loaded.
     */
    private ImageView unlikeIcon;
    private ImageView likeIcon;
    private TextView fullTextContent;
    private ImageView fullImageView;
    private ImageView xiaoiceWidget;
    private ImageView ttsStateView;
    private View atmosphereView;
    private View flipAnswerView;

    public ChatCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        tag = "ChatCardView";
        LogUtils2.info(tag, " ChatCardView create");
    }

    /**
     * Reports pending content unconditionally.
     */
    @Override
    public boolean hasPendingContent() {
        return true;
    }

    /**
     * Maps types 1 to the full layout, 2 to the flip layout and any other value to the float
     * layout. Example: types 2 inflates the flip stub and binds textContent and chatImage to its
     * children.
     */
    @Override
    public void setCardStyle(int types) {
        super.setCardStyle(types);
        // After a stub inflates it replaces itself in the hierarchy, so on later calls these
        // lookups can return null. The view-null checks below keep a spent stub from being
        // inflated again, which a ViewStub does not allow.
        floatAnswerStub = findViewById(R.id.float_answer_view_stub);
        fullAnswerStub = findViewById(R.id.full_answer_view_stub);
        chatAnswerStub = findViewById(R.id.chat_answer_view_stub);
        atmosphereStub = findViewById(R.id.chat_atmosphere_view_stub);
        flipAnswerStub = findViewById(R.id.flip_outside_answer_view_stub);
        if (types == 1) {
            if (fullAnswerView == null) {
                fullAnswerView = fullAnswerStub.inflate();
                textContent = fullAnswerView.findViewById(R.id.text_content);
                chatImage = fullAnswerView.findViewById(R.id.image_view);
            }
        } else if (types == 2) {
            if (flipAnswerView == null) {
                flipAnswerView = flipAnswerStub.inflate();
                textContent = flipAnswerView.findViewById(R.id.text_content);
                chatImage = flipAnswerView.findViewById(R.id.image_view);
            }
        } else {
            if (floatAnswerView == null) {
                floatAnswerView = floatAnswerStub.inflate();
                textContent = floatAnswerView.findViewById(R.id.text_content);
                chatImage = floatAnswerView.findViewById(R.id.image_view);
            }
        }
        // Lets long answer text scroll inside the text view instead of being cut off.
        if (textContent != null) {
            textContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        // Both colors are read from the same white resource. setModel's mode one uses
        // textColorDefault, and the game style in loadCardData uses textColorWhite.
        textColorDefault = getResources().getColor(R.color.color_white, null);
        textColorWhite = getResources().getColor(R.color.color_white, null);
    }

    /**
     * The styled layout always gets the image and the text. Chat-flagged data also switches to the
     * atmosphere or chat answer layout, and data of any other type is only logged.
     */
    @Override
    public void loadCardData(BaseCardData cardData) {
        super.loadCardData(cardData);
        LogUtils2.info(tag, "loadCardData : " + cardData.getCardType() + ", chatCardData.isShow() :" + (cardData instanceof ChatCardData && ((ChatCardData) cardData).isShow())
                + ", ischatfull: " + cardData.isChatFlag());
        if (cardData instanceof ChatCardData) {
            this.cardData = (ChatCardData) cardData;
            String text = this.cardData.getText();
            String audio = this.cardData.getAudio();
            String image = this.cardData.getImage();
            String link = this.cardData.getLink();
            String originApp = this.cardData.getPackageName();
            LogUtils2.info(tag, "loadCardData audioUrl : " + audio + ", text : " + text + ", linkUrl :" + link);
                // The link is followed only while the data is not yet marked shown. setShow(true)
                // below marks it, so binding the same data again, for example when a list rebinds
                // the view, does not reopen the link.
                if (!this.cardData.isShow() && !TextUtils.isEmpty(link)) {
                    try {
                        // Installed target: an ACTION_VIEW intent for the link, limited to the
                        // origin package when one is given.
                        if (this.cardData.isAppIsInstall()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            if (!TextUtils.isEmpty(originApp)) {
                                // With the flag enabled, the agent's own package id is replaced by
                                // the base agent package, so the intent resolves there.
                                if (AgentFlags.isEnabled && TextUtils.equals(originApp, "com.vivo.agent")) {
                                    originApp = "com.vivo.base.agent";
                                }
                                intent.setPackage(originApp);
                            }
                            // On foldable devices the speaker setting link is rewritten to the
                            // speaker sub-setting of the engine setting page.
                            if (DeviceUtils.isFoldable() && link.equals("agent://speakersetting")) {
                                link = "agent://enginesetting?subSetting=speakersetting";
                            }
                            intent.setData(Uri.parse(link));
                            // The start goes through the application context rather than an
                            // activity, which Android only allows with NEW_TASK. CLEAR_TASK is
                            // added for every target except the base agent package, so other apps
                            // open on a fresh task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (!"com.vivo.base.agent".equals(originApp)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            }
                            AgentApplication.getContext().startActivity(intent);
                            DataReportUtil.getInstance().reportPullEvent(link, "app", cardData.getSessionId(), "2",
                                    "operation.manual_intervention", true);
                        } else {
                            // Target not installed: the link opens in PushViewActivity. It is
                            // reported as H5 when it starts with http, which also matches https,
                            // and as app otherwise.
                            PushViewActivity.startDeprecated(AgentApplication.getContext(), link);
                            if (link.startsWith("http")) {
                                DataReportUtil.getInstance().reportPullEvent(link, "H5", cardData.getSessionId(), "2",
                                        "operation.manual_intervention", true);
                            } else {
                                DataReportUtil.getInstance().reportPullEvent(link, "app", cardData.getSessionId(), "2",
                                        "operation.manual_intervention", true);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, such as no activity handling the intent, is logged and
                        // reported as an H5 pull with a false result instead of being thrown.
                        LogUtils2.error(tag, "", e);
                        DataReportUtil.getInstance().reportPullEvent(link, "H5", cardData.getSessionId(), "2",
                                "operation.manual_intervention", false);
                    }

                }
                this.cardData.setShow(true);
                // chatImage is null unless setCardStyle ran first. The image loads with a 0.08
                // scale argument and the default avatar as placeholder.
                if (!TextUtils.isEmpty(image)) {
                    chatImage.setVisibility(VISIBLE);
                    chatImage.setAdjustViewBounds(true);
                    ImageLoader.getInstance().loadWithScale(context, image, chatImage, R.drawable.ic_jovi_va_png_search_avatar_default, 0.08f);
                } else {
                    chatImage.setVisibility(GONE);
                }

            if (!TextUtils.isEmpty(text)) {
                // The emoji spans are sized to the text view's current text size so they line up
                // with the text.
                Spannable spannable = NlgTextUtils.getEmojiSpannable(getContext(), text, (int) textContent.getTextSize());
                textContent.setText(spannable);
                textContent.setVisibility(VISIBLE);
            } else {
                textContent.setVisibility(GONE);
            }

            // Chat-flagged data hides the styled layout. Only the first non-null one is hidden,
            // checked in the order float, full, flip.
            if (this.cardData.isChatFlag()) {
                if (floatAnswerView != null) {
                    floatAnswerView.setVisibility(GONE);
                } else if (fullAnswerView != null) {
                    fullAnswerView.setVisibility(GONE);
                } else if (flipAnswerView != null) {
                    flipAnswerView.setVisibility(GONE);
                }

                // With an atmosphere URL, the atmosphere layout replaces the chat answer layout.
                // Its background follows night mode and, at night, the playback resume flag.
                if (!TextUtils.isEmpty(this.cardData.getAtmosphereUrl())) {
                    if (atmosphereView == null) {
                        atmosphereView = atmosphereStub.inflate();
                    }
                    atmosphereView.setVisibility(VISIBLE);
                    if (chatAnswerView != null) {
                        chatAnswerView.setVisibility(GONE);
                    }
                    if (SpecialStateBaseUtil.isNightModeUsed()) {
                        if (ChatViewStatusManager.getInstance().getVPlayResumeFlag()) {
                            atmosphereView.setBackgroundResource(R.drawable.layer_list_play_ground_answer_item_bg_dark);
                        } else {
                            atmosphereView.setBackgroundResource(R.drawable.shape_chat_answer_item_bg_dark);
                        }
                    } else {
                            atmosphereView.setBackgroundResource(R.drawable.chat_full_answer_shape_bg);
                    }
                    ImageView atmosphereImage = atmosphereView.findViewById(R.id.chat_atmosphere_image);
                    // The image is center-cropped, with a solid color placeholder shown while it
                    // loads.
                    ImageLoader.getInstance().loadCenterCropPlaceholder(context, this.cardData.getAtmosphereUrl(), atmosphereImage, R.color.search_result_default_color);
                } else {
                    if (atmosphereView != null) {
                        atmosphereView.setVisibility(GONE);
                    }
                    // First chat answer binding: inflates the layout once and looks its children
                    // up from the whole card. Both buttons are wired to the shared like listener
                    // and get accessibility actions named by the approval and against strings.
                    if (chatAnswerView == null) {
                        chatAnswerView = chatAnswerStub.inflate();
                        ttsStateView = findViewById(R.id.iv_tts_state);
                        likeIcon = findViewById(R.id.iv_tts_like);
                        String likeStr = getResources().getString(R.string.approval_text);
                        AccessibilityUtil.setCustomAction(likeIcon, likeStr,"", 16, likeStr);

                        unlikeIcon = findViewById(R.id.iv_tts_unlike);
                        String disLikeStr = getResources().getString(R.string.against_text);
                        AccessibilityUtil.setCustomAction(unlikeIcon, disLikeStr,"", 16, disLikeStr);

                        fullTextContent = findViewById(R.id.chat_full_text_content);
                        SpecialStateBaseUtil.forbidNightMode(fullTextContent);
                        fullImageView = findViewById(R.id.chat_full_image_view);
                        xiaoiceWidget = findViewById(R.id.chat_xiaoice_widget);
                        likeIcon.setOnClickListener(likeClickListener);
                        unlikeIcon.setOnClickListener(likeClickListener);
                        // Both text colors are read from one resource and kept separately for
                        // setModel's modes two and three.
                        fullSkillTitleColor = xiaoiceTextColor = getResources().getColor(R.color.chat_full_skill_card_title, null);
                    }
                    chatAnswerView.setVisibility(VISIBLE);
                    // The button backgrounds follow night mode on every bind, since the mode can
                    // change between binds.
                    if (SpecialStateBaseUtil.isNightModeUsed()) {
                        likeIcon.setBackgroundResource(R.drawable.ic_heart_circle_black_bg);
                        unlikeIcon.setBackgroundResource(R.drawable.ic_heart_circle_black_bg);
                    } else {
                        likeIcon.setBackgroundResource(R.drawable.ic_heart_circle_white_bg);
                        unlikeIcon.setBackgroundResource(R.drawable.ic_heart_circle_white_bg);
                    }
                    // Like state 0, or style type 2, hides both buttons. Otherwise -1 shows
                    // neither as chosen; 1 shows like chosen with its animation and unlike dimmed
                    // to 0.3; 2 shows unlike checked with like dimmed. Any other value leaves the
                    // images and alpha as they were but still shows the buttons.
                    if (this.cardData.getLikeState() == 0 || this.cardData.getStyleType() == 2) {
                        likeIcon.setVisibility(GONE);
                        unlikeIcon.setVisibility(GONE);
                    } else {
                        if (this.cardData.getLikeState() == -1) {
                            if (SpecialStateBaseUtil.isNightModeUsed()) {
                                likeIcon.setImageResource(R.drawable.ic_chat_like_night);
                                unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_night);
                            } else {
                                likeIcon.setImageResource(R.drawable.ic_chat_like_light);
                                unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_light);
                            }
                            likeIcon.setAlpha(1.0f);
                            unlikeIcon.setAlpha(1.0f);
                        } else if (this.cardData.getLikeState() == 1) {
                            if (SpecialStateBaseUtil.isNightModeUsed()) {
                                setLikeImageNight();
                                unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_night);
                            } else {
                                setLikeImage();
                                unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_light);
                            }
                            // Must follow setLikeImage or setLikeImageNight, since it starts
                            // whatever drawable the like icon holds at that moment.
                            addHeader();
                            likeIcon.setAlpha(1.0f);
                            unlikeIcon.setAlpha(0.3f);
                        } else if (this.cardData.getLikeState() == 2) {
                            if (SpecialStateBaseUtil.isNightModeUsed()) {
                                likeIcon.setImageResource(R.drawable.ic_chat_like_night);
                                unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_checked_night);
                            } else {
                                likeIcon.setImageResource(R.drawable.ic_chat_like_light);
                                unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_checked_light);
                            }
                            likeIcon.setAlpha(0.3f);
                            unlikeIcon.setAlpha(1.0f);
                        }
                        likeIcon.setVisibility(VISIBLE);
                        unlikeIcon.setVisibility(VISIBLE);
                    }

                    // setModel sets the text background, color and widget visibility from the chat
                    // role. The xiaoice_mode role gets mode two, and every other role gets mode
                    // three.
                    if (TextUtils.equals(this.cardData.getChatRole(), "xiaoice_mode")) {
                        setModel(2);
                    } else {
                        setModel(3);
                    }

                    // Runs after setModel so the white text and game background override what
                    // setModel set. Example: style type 2 with a plain role gets mode three
                    // styling, then this white-on-game look, and its like buttons were already
                    // hidden above.
                    if (this.cardData.getStyleType() == 2) {
                        fullTextContent.setTextColor(textColorWhite);
                        fullTextContent.setBackgroundResource(R.drawable.bg_game_answer);
                    }
                    // Empty text hides the text and also the buttons and widget, overriding the
                    // visibility chosen above.
                    if (!TextUtils.isEmpty(text)) {
                        fullTextContent.setVisibility(VISIBLE);
                        Spannable spannable = NlgTextUtils.getEmojiSpannable(getContext(), text, (int) fullTextContent.getTextSize());
                        fullTextContent.setText(spannable);
                    } else {
                        fullTextContent.setVisibility(GONE);
                        likeIcon.setVisibility(GONE);
                        unlikeIcon.setVisibility(GONE);
                        xiaoiceWidget.setVisibility(GONE);
                    }
                    if (!TextUtils.isEmpty(image)) {
                        fullImageView.setVisibility(VISIBLE);
                        fullImageView.setAdjustViewBounds(true);
                        ImageLoader.getInstance().loadWithScale(context, image, fullImageView, R.drawable.ic_jovi_va_png_search_avatar_default, 0.08f);
                    } else {
                        fullImageView.setVisibility(GONE);
                    }
                }
            }
        } else {
            LogUtils2.info(tag, "it is not ChatCardData : ");
        }

    }

    /**
     * Restyles fullTextContent and the widget, so it only works after the chat answer layout is
     * inflated. Mode one clears the background and sets 18 sp medium sans-serif text in the
     * default color. Values other than one to three change nothing.
     */
    private void setModel(int mode) {
        LogUtils2.debug(tag, "setModel: " + mode);
        switch (mode) {
            case modeOne:
                fullTextContent.setBackground(null);
                fullTextContent.setTextColor(textColorDefault);
                fullTextContent.setTextSize(18.0f);
                Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                fullTextContent.setTypeface(typeface);
                xiaoiceWidget.setVisibility(GONE);
                break;
            case modeTwo:
                // Mode two uses a night or day bubble background with a matching text color, and
                // shows the widget.
                if (SpecialStateBaseUtil.isNightModeUsed()) {
                    fullTextContent.setBackgroundResource(R.drawable.shape_chat_ice_answer_item_bg_dark);
                    fullTextContent.setTextColor(getResources().getColor(R.color.color_white, null));
                } else {
                    fullTextContent.setBackgroundResource(R.drawable.xiaoice_card_background);
                    fullTextContent.setTextColor(xiaoiceTextColor);
                }
                xiaoiceWidget.setVisibility(VISIBLE);
                break;
            case modeThree:
                // Mode three: in both night and day, the playback resume flag chooses the layered
                // play-ground background. The text is white at night and takes the title color by
                // day, and the widget is hidden.
                if (SpecialStateBaseUtil.isNightModeUsed()) {
                    if (ChatViewStatusManager.getInstance().getVPlayResumeFlag()) {
                        fullTextContent.setBackgroundResource(R.drawable.layer_list_play_ground_answer_item_bg_dark);
                    } else {
                        fullTextContent.setBackgroundResource(R.drawable.shape_chat_answer_item_bg_dark);
                    }
                    fullTextContent.setTextColor(getResources().getColor(R.color.color_white, null));
                } else {
                    if (ChatViewStatusManager.getInstance().getVPlayResumeFlag()) {
                        fullTextContent.setBackgroundResource(R.drawable.layer_list_play_ground_answer_item_bg);
                    } else {
                        fullTextContent.setBackgroundResource(R.drawable.chat_full_answer_shape_bg);
                    }
                    fullTextContent.setTextColor(fullSkillTitleColor);
                }
                xiaoiceWidget.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the like icon's drawable only when it is an Animatable2. That holds after
     * setLikeImage or setLikeImageNight loads the animated like vector; static images are left
     * alone.
     */
    private void addHeader() {
        if (likeIcon != null && likeIcon.getDrawable() instanceof Animatable2) {
            ((Animatable2) likeIcon.getDrawable()).start();
        }
    }

    /**
     * Loads the animated like drawable for day mode; the night variant below differs only in
     * resource. Guarded because likeIcon is null until the chat answer layout is inflated.
     */
    private void setLikeImage() {
        if (likeIcon != null) {
            likeIcon.setImageResource(R.drawable.avd_chat_full_like);
        }
    }

    private void setLikeImageNight() {
        if (likeIcon != null) {
            likeIcon.setImageResource(R.drawable.avd_chat_full_like_night);
        }
    }

    /**
     * Toggles the like state on cardData and redraws both buttons, and a second tap on the chosen
     * button clears the choice to -1. Example: at state 2, a like tap sets state 1, plays the like
     * animation, resets unlike to its unchecked image and dims it to 0.3.
     */
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_tts_like:
                    // The tapped button ends at full alpha in both branches. The other button ends
                    // at full alpha when the choice is cleared and at 0.3 when a choice is made.
                    if (cardData != null) {
                        likeIcon.setAlpha(1.0f);
                        if (cardData.getLikeState() == 1) {
                            if (SpecialStateBaseUtil.isNightModeUsed()) {
                                likeIcon.setImageResource(R.drawable.ic_chat_like_night);
                            } else {
                                likeIcon.setImageResource(R.drawable.ic_chat_like_light);
                            }
                            cardData.setLikeState(-1);
                            unlikeIcon.setAlpha(1.0f);
                        } else {
                            if (SpecialStateBaseUtil.isNightModeUsed()) {
                                setLikeImageNight();
                            } else {
                                setLikeImage();
                            }
                            addHeader();
                            cardData.setLikeState(1);
                            unlikeIcon.setAlpha(0.3f);
                        }
                        // Whichever branch ran, the unlike button ends on its unchecked image,
                        // because a like choice and an unlike choice exclude each other.
                        if (SpecialStateBaseUtil.isNightModeUsed()) {
                            unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_night);
                        } else {
                            unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_light);
                        }
                    }
                    break;
                // Mirror of the like case for state 2, with the like button reset to its plain
                // image afterwards.
                case R.id.iv_tts_unlike:
                    if (cardData != null) {
                        unlikeIcon.setAlpha(1.0f);
                        if (cardData.getLikeState() == 2) {
                            if (SpecialStateBaseUtil.isNightModeUsed()) {
                                unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_night);
                            } else {
                                unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_light);
                            }
                            cardData.setLikeState(-1);
                            likeIcon.setAlpha(1.0f);
                        } else {
                            cardData.setLikeState(2);
                            if (SpecialStateBaseUtil.isNightModeUsed()) {
                                unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_checked_night);
                            } else {
                                unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_checked_light);
                            }
                            likeIcon.setAlpha(0.3f);
                        }
                        if (SpecialStateBaseUtil.isNightModeUsed()) {
                            likeIcon.setImageResource(R.drawable.ic_chat_like_night);
                        } else {
                            likeIcon.setImageResource(R.drawable.ic_chat_like_light);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns the image view of the styled layout bound by setCardStyle, or null before that call.
     */
    public ImageView getChatImg(){
        return chatImage;
    }
}
