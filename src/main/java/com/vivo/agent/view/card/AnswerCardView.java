/*
 * Shows a text answer in one of two places. setCardStyle picks a float, full or flip-outside
 * layout. When the bound data carries the chat flag, bindCardData instead uses a chat layout with
 * like and unlike buttons. The layouts share one textView field: setCardStyle points it at a
 * layout only when inflating that layout, and chat binding points it at the chat layout once, when
 * that layout is first inflated. Like state is an int on the card data: 0 hides both buttons, -1
 * means neither is chosen, 1 means liked and 2 means unliked. bindCardData draws the current
 * state, and clickListener toggles it and writes the new value back to cardData.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Animatable2;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.util.AccessibilityUtil;
import com.vivo.agent.util.LogUtils2;

public class AnswerCardView extends BaseCardView implements CardBindable {
    private final String TAG = "AnswerCardView";

    /**
     * Either the bound answer data or a replacement holding the no-network tip. The click listener
     * reads and updates its like state.
     */
    private AnswerCardData cardData;

    private ViewStub fullStub, floatStub, chatStub, flipOutsideStub;
    private View fullView, floatView, chatView, flipOutsideView;
    private TextView textView;
    private ImageView ttsStateIcon, likeIcon, unlikeIcon;
    /**
     * White text colour, used only for style type 2 in the chat layout.
     */
    private int textColor;
    /**
     * The chat layout's own text colours, captured when it is inflated. They let a later non-game
     * bind undo the white colour set for style type 2.
     */
    private ColorStateList chatTextColors;

    public AnswerCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCardStyle(int cardTpe) {
        super.setCardStyle(cardTpe);
        floatStub = (ViewStub) findViewById(R.id.float_answer_view_stub);
        fullStub = (ViewStub) findViewById(R.id.full_answer_view_stub);
        chatStub = (ViewStub) findViewById(R.id.chat_answer_view_stub);
        flipOutsideStub = (ViewStub) findViewById(R.id.flip_outside_answer_view_stub);

        // The white colour is reloaded from resources on every call, before any layout work.
        textColor = getResources()
                .getColor(R.color.color_white, null);
        // textView is assigned only when a layout is first inflated. Calling again with a type
        // that is already inflated leaves textView on whichever layout was inflated last.
        if (cardTpe == 1) {
            if (fullView == null) {
                fullView = fullStub.inflate();
                textView = (TextView) fullView.findViewById(R.id.text_content);
            }
        } else if (cardTpe == 2) {
                if (flipOutsideView == null) {
                    flipOutsideView = flipOutsideStub.inflate();
                    textView = (TextView) flipOutsideView.findViewById(R.id.text_content);
                }
        } else {
            if (floatView == null) {
                floatView = floatStub.inflate();
                textView = (TextView) floatView.findViewById(R.id.text_content);
            }
        }
    }

    @Override
    public void bindCardData(BaseCardData baseCardData) {
        super.bindCardData(baseCardData);
        if (baseCardData instanceof AnswerCardData) {
            this.cardData = (AnswerCardData) baseCardData;
        } else {
            // Any data that is not an answer is shown as the no-network tip. Reading the string
            // through textView requires setCardStyle to have inflated a layout first.
            String noNetworkTips = textView.getContext().getString(R.string.not_network_problem_tips);
            cardData = new AnswerCardData(noNetworkTips);
        }
        CharSequence text = cardData.getTextContent();
        // The flags logged and tested below come from the data passed in, not from the replacement
        // made above.
        LogUtils2.verbose(TAG, "the answer data flag is " + baseCardData.getMinFlag() + ", text: " + text + ", chat: " + baseCardData.isChatFlag());
        if (baseCardData.isChatFlag()) {
            // Chat mode: hide the previously inflated layout and use the chat layout instead.
            if (floatView != null) {
                floatView.setVisibility(View.GONE);
            } else if (null != fullView) {
                fullView.setVisibility(View.GONE);
            }else if (null != flipOutsideView) {
                flipOutsideView.setVisibility(View.GONE);
            }
            if (null == chatView) {
                // The chat layout is inflated once. From then on textView stays pointed at its
                // text view, even for later binds without the chat flag.
                chatView = chatStub.inflate();
                textView = (TextView) chatView.findViewById(R.id.text_content);
                chatTextColors = textView.getTextColors();
                ttsStateIcon = (ImageView) chatView.findViewById(R.id.iv_tts_state);
                likeIcon = (ImageView) chatView.findViewById(R.id.iv_tts_like);
                // Both buttons get an accessibility custom action whose label is the approval or
                // against string. Their click listener is attached only here, at inflation.
                AccessibilityUtil.setCustomAction(likeIcon, getResources().getString(R.string.approval_text), "", 16,
                        getResources().getString(R.string.approval_text));
                unlikeIcon = (ImageView) chatView.findViewById(R.id.iv_tts_unlike);
                AccessibilityUtil.setCustomAction(unlikeIcon, getResources().getString(R.string.against_text), "", 16,
                        getResources().getString(R.string.against_text));
                likeIcon.setOnClickListener(clickListener);
                unlikeIcon.setOnClickListener(clickListener);
            }
            // Button backgrounds are reapplied on every bind so they follow the current night
            // mode.
            if (SpecialStateBaseUtil.isNightModeUsed()) {
                likeIcon.setBackgroundResource(R.drawable.ic_heart_circle_black_bg);
                unlikeIcon.setBackgroundResource(R.drawable.ic_heart_circle_black_bg);
            } else {
                likeIcon.setBackgroundResource(R.drawable.ic_heart_circle_white_bg);
                unlikeIcon.setBackgroundResource(R.drawable.ic_heart_circle_white_bg);
            }
            setTextBackGround(baseCardData.getStyleType());
            // A like state of 0, or game style 2, hides both buttons. Every other state makes them
            // visible at the end of this block.
            if (cardData.getLikeState() == 0 || cardData.getStyleType() == 2) {
                likeIcon.setVisibility(View.GONE);
                unlikeIcon.setVisibility(View.GONE);
            } else {
                if (cardData.getLikeState() == -1) {
                    if (SpecialStateBaseUtil.isNightModeUsed()) {
                        likeIcon.setImageResource(R.drawable.ic_chat_like_night);
                        unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_night);
                    } else {
                        likeIcon.setImageResource(R.drawable.ic_chat_like_light);
                        unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_light);
                    }
                    likeIcon.setAlpha(1f);
                    unlikeIcon.setAlpha(1f);
                } else if (cardData.getLikeState() == 1) {
                    if (SpecialStateBaseUtil.isNightModeUsed()) {
                        setLikeIconNight();
                        unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_night);
                    } else {
                        addHeader();
                        unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_light);
                    }
                    startLikeAnimation();
                    likeIcon.setAlpha(1f);
                    unlikeIcon.setAlpha(0.3f);
                } else if (cardData.getLikeState() == 2) {
                    if (SpecialStateBaseUtil.isNightModeUsed()) {
                        likeIcon.setImageResource(R.drawable.ic_chat_like_night);
                        unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_checked_night);
                    } else {
                        likeIcon.setImageResource(R.drawable.ic_chat_like_light);
                        unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_checked_light);
                    }
                    likeIcon.setAlpha(0.3f);
                    unlikeIcon.setAlpha(1f);
                }
                likeIcon.setVisibility(View.VISIBLE);
                unlikeIcon.setVisibility(View.VISIBLE);
            }
        }

        if (text instanceof SpannableString) {
            // Spannable text gets a LinkMovementMethod so links inside it respond to taps. Plain
            // text leaves any method set before.
            textView.setMovementMethod(new LinkMovementMethod());
        }
        textView.setText(text);
        // Null or empty text hides the text view instead of showing an empty bubble.
        textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * Handles taps on the two chat buttons and toggles cardData's like state. For example, from
     * state 2 a like tap sets state 1, plays the like animation and dims the unlike button. It
     * also redraws the unlike button unchecked, so choosing one clears the other.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_tts_like) {
                if (cardData != null) {
                    likeIcon.setAlpha(1f);
                    // A second like tap returns to -1: the plain like icon is shown and the unlike
                    // button is restored to full opacity.
                    if (cardData.getLikeState() == 1) {
                        if (SpecialStateBaseUtil.isNightModeUsed()) {
                            likeIcon.setImageResource(R.drawable.ic_chat_like_night);
                        } else {
                            likeIcon.setImageResource(R.drawable.ic_chat_like_light);
                        }
                        cardData.setLikeState(-1);
                        unlikeIcon.setAlpha(1f);
                    } else {
                        if (SpecialStateBaseUtil.isNightModeUsed()) {
                            setLikeIconNight();
                        } else {
                            addHeader();
                        }
                        startLikeAnimation();
                        cardData.setLikeState(1);
                        unlikeIcon.setAlpha(0.3f);
                    }
                    if (SpecialStateBaseUtil.isNightModeUsed()) {
                        unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_night);
                    } else {
                        unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_light);
                    }
                }
            } else if (id == R.id.iv_tts_unlike) {
                if (cardData != null) {
                    unlikeIcon.setAlpha(1f);
                    // A second unlike tap returns to -1 and restores the like button's opacity.
                    // Any other state becomes 2 and dims the like button.
                    if (cardData.getLikeState() == 2) {
                        if (SpecialStateBaseUtil.isNightModeUsed()) {
                            unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_night);
                        } else {
                            unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_light);
                        }
                        cardData.setLikeState(-1);
                        likeIcon.setAlpha(1f);
                    } else {
                        cardData.setLikeState(2);
                        if (SpecialStateBaseUtil.isNightModeUsed()) {
                            unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_checked_night);
                        } else {
                            unlikeIcon.setImageResource(R.drawable.ic_chat_unlike_checked_light);
                        }
                        likeIcon.setAlpha(0.3f);
                    }
                    // Whichever branch ran, the like icon is reset to the plain one, so an unlike
                    // clears a previous like's animated icon.
                    if (SpecialStateBaseUtil.isNightModeUsed()) {
                        likeIcon.setImageResource(R.drawable.ic_chat_like_night);
                    } else {
                        likeIcon.setImageResource(R.drawable.ic_chat_like_light);
                    }
                }
            }
        }

    };

    /**
     * Sets the day-mode animated like drawable. It does nothing before the chat layout has created
     * likeIcon.
     */
    private void addHeader() {
        if (likeIcon != null) {
            likeIcon.setImageResource(R.drawable.avd_chat_full_like);
        }
    }

    private void setLikeIconNight() {
        if (likeIcon != null) {
            likeIcon.setImageResource(R.drawable.avd_chat_full_like_night);
        }
    }

    /**
     * Starts the like animation only when the current drawable is an Animatable2. Any other
     * drawable is left still.
     */
    private void startLikeAnimation() {
        if (likeIcon != null && likeIcon.getDrawable() instanceof Animatable2) {
            ((Animatable2)likeIcon.getDrawable()).start();
        }
    }

    /**
     * Style 2 gets white text on the game background. Any other style restores the chat layout's
     * own colours and chooses a background from night mode and, at night, from the play-resume
     * flag. chatTextColors is set only at chat inflation, so this method must run after it.
     */
    private void setTextBackGround(int styleType) {
        if (styleType != 2) {
            textView.setTextColor(chatTextColors);
            if (SpecialStateBaseUtil.isNightModeUsed()) {
                if (ChatViewStatusManager.getInstance().getVPlayResumeFlag()) {
                    textView.setBackgroundResource(R.drawable.layer_list_play_ground_answer_item_bg_dark);
                } else {
                    textView.setBackgroundResource(R.drawable.shape_chat_answer_item_bg_dark);
                }
            } else {
                textView.setBackgroundResource(R.drawable.chat_full_answer_shape_bg);
            }
        } else {
            textView.setTextColor(textColor);
            textView.setBackgroundResource(R.drawable.bg_game_answer);
        }
    }

    /**
     * Always reports pending content.
     */
    @Override
    public boolean hasPendingContent() {
        return true;
    }
}
