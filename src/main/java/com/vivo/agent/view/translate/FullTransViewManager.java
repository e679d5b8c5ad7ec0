/*
 * Builds the full translation detail card from a ReplyBean and drives the speaker icons that play
 * its text-to-speech audio. initView inflates the ViewStub once and finds the container, so it
 * must run before loadCardData, which clears the container and adds, in a fixed order, the source
 * block, the translation block and then word associations, bilingual examples and network
 * associations for whichever of those lists is non-empty. Every speaker click goes through
 * togglePlay to the shared TranslateHistoryManager singleton and registers a PlayCallback for the
 * tapped icon. Each callback moves its player events onto the main thread to swap the icon and run
 * its frame animation. The playingView field is shared by all callbacks and records which icon is
 * animating, so a new playback can stop the old icon and a second tap on the same icon stops
 * playback.
 */
package com.vivo.agent.view.translate;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.audio.PlayerListener;
import com.vivo.agent.audio.TranslateHistoryManager;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.VarFontUtils;
import com.vivo.agent.model.bean.language.LanguageConfig;
import com.vivo.agent.model.bean.language.LanguageText;
import com.vivo.agent.model.bean.language.Payload;
import com.vivo.agent.model.bean.language.ReplyBean;
import com.vivo.agent.model.bean.language.SceneConfig;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.TranslateCardData;
import com.vivo.agent.util.AccessibilityUtil;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.VivoFlowLayout;
import com.vivo.agent.view.card.CardSourceView;
import com.vivo.agent.view.card.TranslateCardView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the owning TranslateCardView because tablet styling and clipboard copies are handed to it,
 * and keeps a main-thread Handler for player events that arrive off the UI thread.
 */
public class FullTransViewManager {
    private final String tag = "FullTransViewManager";

    /**
     * Start and end marks wrap phonetic text, so "abc" is shown as "/abc/"; formatPhonetic and the
     * Chinese phonetic row both use them.
     */
    private final String phoneticSeparatorStart = "/";

    private final String phoneticSeparatorEnd = "/";

    private Context context;

    private LinearLayout translateDetailLayout;

    /**
     * The icon that was last given the playing animation, shared by every PlayCallback. togglePlay
     * compares a tapped icon against it by identity to decide between stopping and starting.
     */
    private ImageView playingView = null;

    private ViewStub viewStub;

    /**
     * Non-null once the stub has been inflated; it guards initView because a ViewStub leaves its
     * parent when inflated and cannot be inflated again.
     */
    private View rootView;

    private TranslateCardView translateCardView = null;

    private CardSourceView cardSourceView;

    private Handler mainHandler;

    public FullTransViewManager(Context context, TranslateCardView translateCard) {
        this.context = context;
        translateCardView = translateCard;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The argument must be the ViewStub itself, or the cast throws. Later calls keep the first
     * inflated tree and do not find its views again.
     */
    public void initView(View v) {
        LogUtils2.debug(tag, "initView");
        viewStub = (ViewStub) v;
        if (rootView == null) {
            rootView = viewStub.inflate();
            initViews(rootView);
        }
    }

    /**
     * Only TranslateCardData is accepted, and any other card type fails the cast. initView must
     * have run first, because rendering writes into translateDetailLayout. A null reply bean
     * renders nothing and leaves the previous content in place.
     */
    public void loadCardData(BaseCardData baseCard) {
        LogUtils2.debug(tag, "loadCardData");
        TranslateCardData tCardData = (TranslateCardData) baseCard;
        LogUtils2.debug(tag, "translateCardData = " + tCardData);
        renderTransBean(tCardData.getTransBean());
    }

    public CardSourceView getCardSourceView() {
        return cardSourceView;
    }

    /**
     * Finds the detail container and footer. On tablets it moves part of the horizontal padding
     * into margins so the text keeps the same inset. For example, a 16px space and 24px padding
     * give 16px margins and 8px padding, which is still 24px from the card edge.
     */
    private void initViews(View rootView) {
        translateDetailLayout = rootView.findViewById(R.id.text_translate_detail_ll);
        if (DeviceUtils.isTablet()) {
            translateCardView.setFullCardStyle(true, translateDetailLayout);
            int fullCardContentSpace = context.getResources().getDimensionPixelSize(R.dimen.full_card_content_horizontal_space);
            ViewGroup.MarginLayoutParams cardLp = (ViewGroup.MarginLayoutParams) translateDetailLayout.getLayoutParams();
            cardLp.rightMargin = fullCardContentSpace;
            cardLp.leftMargin = fullCardContentSpace;
            translateDetailLayout.setLayoutParams(cardLp);
            int defaultPadding = context.getResources().getDimensionPixelSize(R.dimen.full_card_content_horizontal_padding);
            defaultPadding = defaultPadding - fullCardContentSpace;
            translateDetailLayout.setPadding(defaultPadding, translateDetailLayout.getPaddingTop(), defaultPadding, translateDetailLayout.getPaddingBottom());
        }
        cardSourceView = rootView.findViewById(R.id.translate_card_foot);
    }

    /**
     * Rebuilds the whole detail list on each call. removeAllViews makes reloading replace the old
     * sections instead of adding to them. The source and translation blocks are always added, and
     * the other three only when their lists hold at least one entry.
     */
    private void renderTransBean(ReplyBean replyBean) {
        if (replyBean != null) {
            translateDetailLayout.removeAllViews();
            translateDetailLayout.setVisibility(View.VISIBLE);
            //source
            final View sourceView = LayoutInflater.from(context).inflate(R.layout.translate_detail_source_layout, null, false);
            bindSourceView(sourceView, replyBean);
            translateDetailLayout.addView(sourceView);
            //翻译结果
            View translatedWordView = LayoutInflater.from(context).inflate(R.layout.translate_detail_translated_word_layout, null, false);
            bindTranslatedWord(translatedWordView, replyBean);
            translateDetailLayout.addView(translatedWordView);
            //词语联想
            if (!CollectionUtils.isEmpty(replyBean.getWordAssociations())) {
                final View dictionaryAssociationView = LayoutInflater.from(context).inflate(R.layout.translate_detail_dictionary_association_layout, null, false);
                bindWordAssociation(dictionaryAssociationView, replyBean);
                translateDetailLayout.addView(dictionaryAssociationView);
            }
            //例句
            if (!CollectionUtils.isEmpty(replyBean.getDoubleExamples())) {
                final View doubleExampleView = LayoutInflater.from(context).inflate(R.layout.translate_detail_double_example_layout, null, false);
                bindDoubleExamples(doubleExampleView, replyBean);
                translateDetailLayout.addView(doubleExampleView);
            }
            //短语联想
            if (!CollectionUtils.isEmpty(replyBean.getNetworkAssociations())) {
                final View networkAssociationView = LayoutInflater.from(context).inflate(R.layout.translate_detail_network_association_layout, null, false);
                bindNetworkAssociation(networkAssociationView, replyBean);
                translateDetailLayout.addView(networkAssociationView);
            }
        }
    }

    /**
     * Fills the source word and up to two phonetic entries. The first LanguageConfig always goes
     * into the UK slot and the second into the USA slot, whatever their accent type, and any
     * further entries are ignored. Nothing below the lookups is bound when the source TextView is
     * missing.
     */
    private void bindSourceView(View v, ReplyBean replyBean) {
        LinearLayout playLayout = v.findViewById(R.id.detail_source_play_ll);
        LinearLayout playVolumeLayout = v.findViewById(R.id.detail_source_play_volume_ll);
        ProgressBar play_view_loading_1 = v.findViewById(R.id.play_view_loading_1);
        ImageView playView = v.findViewById(R.id.detail_source_play_icon);

        TextView sourceTv = v.findViewById(R.id.translate_source_tv);
        TextView sourceTranslatedYinbiaoTv = v.findViewById(R.id.source_translated_yinbiao_tv);
        VivoFlowLayout sourcePhoneticVl = v.findViewById(R.id.source_phonetic_ll);
        FrameLayout sourceUkVolumeLl = v.findViewById(R.id.source_uk_volume_ll);
        ProgressBar ukVolumeIVPlayViewLoading = v.findViewById(R.id.source_uk_volume_iv_play_view_loading_3);
        TextView sourceUkVolumeTv = v.findViewById(R.id.source_uk_volume_tv);
        ImageView sourceUkVolumeIv = v.findViewById(R.id.source_uk_volume_iv);
        FrameLayout sourceUsaVolumeLl = v.findViewById(R.id.source_usa_volume_ll);
        ProgressBar usaVolumeIVPlayViewLoading = v.findViewById(R.id.source_usa_volume_iv_play_view_loading_4);
        ImageView sourceUsaVolumeIv = v.findViewById(R.id.source_usa_volume_iv);
        TextView sourceUsaVolumeTv = v.findViewById(R.id.source_usa_volume_tv);

        setPlayDescription(sourceUsaVolumeIv);
        setPlayDescription(playView);
        setPlayDescription(sourceUkVolumeIv);

        if (DeviceUtils.isTablet()) {
            VarFontUtils.setFontWeight(sourceTv, 70, 700);
        }

        final String text = replyBean.getSourceText();
        replyBean.getFrom();

        if (sourceTv != null) {
            sourceTv.setText(text);
            List<LanguageConfig> languageConfigs = replyBean.getLanguageConfigs();
            // A null or empty config list counts as length 0, so neither phonetic slot is shown.
            int languageConfigsLength = CollectionUtils.isEmpty(languageConfigs) ? 0 : languageConfigs.size();
            if (languageConfigsLength > 0) {
                LanguageConfig myLanguageConfig = languageConfigs.get(0);
                if (myLanguageConfig != null) {
                    sourceUkVolumeLl.setVisibility(View.VISIBLE);
                    String accent = myLanguageConfig.getPhonetic();
                    String accentType = myLanguageConfig.getAccentType();
                    // Only a UK accent type gets the UK label prefix. If its phonetic is empty,
                    // formatPhonetic returns "", so the label stands alone. Any other type shows
                    // "/phonetic/", or the raw empty or null value when there is no phonetic.
                    if (LanguageConfig.PhoneticAccent.getUkType().equals(accentType)) {
                        accent = context.getString(R.string.text_trans_detail_phonetic_uk) + formatPhonetic(accent);
                    } else if (!TextUtils.isEmpty(accent)) {
                        accent = formatPhonetic(accent);
                    }
                    sourceUkVolumeTv.setVisibility(View.VISIBLE);
                    sourceUkVolumeTv.setText(accent);

                    // The TTS URL is captured when the card is bound, so each click plays the URL
                    // of the config that was shown.
                    String ukTts = myLanguageConfig.getTtsUrl();
                    sourceUkVolumeLl.setOnClickListener((view) -> onSourceUkClick(sourceUkVolumeIv, ukTts, view));
                }
            }
            if (languageConfigsLength > 1) {
                LanguageConfig myLanguageConfig = languageConfigs.get(1);
                if (myLanguageConfig != null) {
                    sourceUsaVolumeLl.setVisibility(View.VISIBLE);
                    String accent = myLanguageConfig.getPhonetic();
                    String accentType = myLanguageConfig.getAccentType();
                    // In the second slot, only a USA accent type gets the label and slashes. Any
                    // other type shows the raw phonetic without separators.
                    if (LanguageConfig.PhoneticAccent.getUsaType().equals(accentType)) {
                        accent = context.getString(R.string.text_trans_detail_phonetic_usa) + formatPhonetic(accent);
                    }
                    sourceUsaVolumeTv.setVisibility(View.VISIBLE);
                    sourceUsaVolumeTv.setText(accent);
                    String usaTts = myLanguageConfig.getTtsUrl();
                    sourceUsaVolumeLl.setOnClickListener((view) -> onSourceUsaClick(sourceUsaVolumeIv, usaTts, view));
                }
            }
        }
    }

    /**
     * Passes this row's own icon, so the playing animation appears on the UK speaker that was
     * tapped.
     */
    private void onSourceUkClick(ImageView playIV, String ttsUrl, View view) {
        togglePlay(playIV, ttsUrl);
    }

    private void onSourceUsaClick(ImageView playIV, String ttsUrl, View view) {
        togglePlay(playIV, ttsUrl);
    }

    /**
     * Adds a custom accessibility action with audio and play labels to a speaker icon. The bind
     * methods call it for each speaker icon they wire up.
     */
    private void setPlayDescription(View view) {
        AccessibilityUtil.setCustomAction(view, AgentApplication.getContext().getString(R.string.jovi_home_voice_tone_card_datareport_audio), " ", 16, AgentApplication.getContext().getString(R.string.talkback_video_play));
    }

    /**
     * Returns "" for null or empty input instead of "//". Otherwise it wraps the text, for example
     * "abc" becomes "/abc/".
     */
    private String formatPhonetic(String text) {
        String result = "";
        if (!TextUtils.isEmpty(text)) {
            result = phoneticSeparatorStart + text + phoneticSeparatorEnd;
        }
        return result;
    }

    /**
     * 添加翻译结果布局
     */
    private void bindTranslatedWord(View v, ReplyBean replyBean) {
        // The null check guards the later getSceneConfig and getTranslation calls.
        if (replyBean == null) {
            return;
        }
        View headDivider = v.findViewById(R.id.detail_translated_word_head_divider); //分割线
        LinearLayout playLayout = v.findViewById(R.id.detail_translated_word_play_ll);
        ImageView playView = v.findViewById(R.id.detail_translated_word_play_view);
        ProgressBar playViewLoading = v.findViewById(R.id.detail_translated_word_play_view_loading_2);
        RelativeLayout longTextRl = v.findViewById(R.id.long_text_translated_word_rl);
        LinearLayout longTranslatedWordCopyLl = v.findViewById(R.id.long_translated_word_copy_ll);

        LinearLayout longTranslatedWordVolumeLl = v.findViewById(R.id.long_translated_word_volume_ll);
        ImageView longTranslatedWordVolumeIv = v.findViewById(R.id.long_translated_word_volume_iv);
        ProgressBar longTranslatedWordPlayViewLoading = v.findViewById(R.id.long_translated_word_play_view_loading_5);
        TextView translatedWordTv = v.findViewById(R.id.translated_word_tv);
        LinearLayout phoneticVl = v.findViewById(R.id.detail_translated_word_yinbiao_ll);
        LinearLayout phoneticYinbiaoPlayLayout = v.findViewById(R.id.detail_translated_word_yinbiao_play_ll);
        ImageView phoneticYinbiaoPlayView = v.findViewById(R.id.detail_translated_word_yinbiao_play_icon);
        ProgressBar phoneticYinbiaoPlayViewLoading = v.findViewById(R.id.detail_translated_word_yinbiao_play_view_loading);
        TextView phoneticYinbiaoTv = v.findViewById(R.id.detail_translated_word_yinbiao_tv);
        VivoFlowLayout translatedWordPhoneticVl = v.findViewById(R.id.detail_translated_word_phonetic_ll);
        FrameLayout ukVolumeLl = v.findViewById(R.id.detail_translated_word_uk_volume_ll);
        FrameLayout usaVolumeLl = v.findViewById(R.id.detail_translated_word_usa_volume_ll);
        ImageView ukVolumeView = v.findViewById(R.id.detail_translated_word_uk_volume_iv);
        ProgressBar ukVolumeViewLoading = v.findViewById(R.id.detail_translated_word_uk_volume_iv_play_view_loading);
        TextView ukVolumeTv = v.findViewById(R.id.detail_translated_word_uk_volume_tv);
        ImageView usaVolumeView = v.findViewById(R.id.detail_translated_word_usa_volume_iv);
        TextView usaTv = v.findViewById(R.id.detail_translated_word_usa_volume_tv);
        ProgressBar usaVolumeViewLoading = v.findViewById(R.id.detail_translated_word_usa_volume_iv_play_view_loading);
        LinearLayout copyIvLl = v.findViewById(R.id.copy_iv_ll);
        copyIvLl.setContentDescription(AgentApplication.getContext().getString(R.string.talkback_copy));
        ImageView copyIv = v.findViewById(R.id.copy_iv);
        SceneConfig dic = replyBean.getSceneConfig();

        setPlayDescription(playView);
        setPlayDescription(ukVolumeView);
        setPlayDescription(usaVolumeView);

        setPlayDescription(playView);

        if (DeviceUtils.isTablet()) {
            VarFontUtils.setFontWeight(translatedWordTv, 70, 700);
        }

        // Chooses the icon that an already running playback is moved onto at the end of this
        // method. A Chinese target uses the phonetic row icon, an English target uses the UK icon
        // when a UK URL exists, any other target keeps the generic play icon, and long text
        // overrides all of these.
        ImageView currentPlayIv = playView;
        if (dic != null) {
            // For a "zh-CHS" target the phonetic row replaces the generic play button only when a
            // phonetic string exists. The row's click listener and currentPlayIv are set even when
            // the row stays hidden.
            if ("zh-CHS".equals(replyBean.getTargetLanguage())) {
                String currentPhonetic = dic.getPhonetic();
                if (!TextUtils.isEmpty(currentPhonetic)) {
                    playLayout.setVisibility(View.GONE);
                    phoneticVl.setVisibility(View.VISIBLE);
                    phoneticYinbiaoTv.setText(phoneticSeparatorStart + currentPhonetic + phoneticSeparatorEnd);
                }
                currentPlayIv = phoneticYinbiaoPlayView;
                final String text = replyBean.getTtsUrl();
                phoneticVl.setOnClickListener((view) -> onPhoneticPlayClick(phoneticYinbiaoPlayView, text, view));
            } else if ("en".equals(replyBean.getTargetLanguage())) {
                // For an "en" target each accent row appears only when its TTS URL is non-empty,
                // and either row hides the generic play button. If neither URL exists, the generic
                // button stays visible.
                if (!TextUtils.isEmpty(dic.getUkTtsUrl())) {
                    playLayout.setVisibility(View.GONE);
                    translatedWordPhoneticVl.setVisibility(View.VISIBLE);

                    ukVolumeLl.setVisibility(View.VISIBLE);
                    currentPlayIv = ukVolumeView;

                    ukVolumeTv.setVisibility(View.VISIBLE);
                    ukVolumeTv.setText(context.getString(R.string.text_trans_detail_phonetic_uk) + formatPhonetic(dic.getUkPhonetic()));

                    final String text = dic.getUkTtsUrl();
                    ukVolumeLl.setOnClickListener((view) -> onUkWordClick(ukVolumeView, text, view));
                }
                if (!TextUtils.isEmpty(dic.getUsaTtsUrl())) {
                    playLayout.setVisibility(View.GONE);
                    translatedWordPhoneticVl.setVisibility(View.VISIBLE);
                    usaVolumeLl.setVisibility(View.VISIBLE);
                    usaTv.setVisibility(View.VISIBLE);
                    // When the UK label was not made visible above, the USA row's left margin is
                    // cleared so the row starts flush instead of leaving a gap for the missing UK
                    // entry.
                    if (ukVolumeTv.getVisibility() == View.GONE) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) usaVolumeLl.getLayoutParams();
                        lp.leftMargin = 0;
                        usaVolumeLl.setLayoutParams(lp);
                    }
                    final String text = dic.getUsaTtsUrl();
                    usaVolumeLl.setOnClickListener((view) -> onUsaWordClick(usaVolumeView, text, view));
                    usaTv.setText(context.getString(R.string.text_trans_detail_phonetic_usa) + formatPhonetic(dic.getUsaPhonetic()));
                }
            }
        } else {
            currentPlayIv = playView;
        }

        String text = replyBean.getTranslation();
        LogUtils2.debug(tag, "showTranslatedWord text is=" + text);
        translatedWordTv.setText(text);
        // maxLineWord only works as a one-or-two flag. The translation is measured at the
        // translation text size, and if it is wider than trans_max_w the long-text layout is used.
        // For example, with a 300px limit a 450px translation switches to long mode, and a 200px
        // one keeps the short layout.
        int maxLineWord = 1;
        Resources resources = context.getResources();
        float transTextSize = resources.getDimension(R.dimen.trans_txt_size);
        float textWidth = measureTextWidth(text, transTextSize);
        float maxW = resources.getDimension(R.dimen.trans_max_w);
        float multW = 0;
        if (textWidth > maxW) {
            maxLineWord = 2;
            multW = resources.getDimension(R.dimen.trans_mult_w);
        }
        if (maxLineWord > 1) {
            // In long mode the text scrolls inside a fixed width taken from trans_mult_w. The
            // phonetic, copy and play rows are hidden, and the long-text row with its own copy and
            // volume buttons takes their place.
            translatedWordTv.setMovementMethod(new ScrollingMovementMethod());
            ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) translatedWordTv.getLayoutParams();
            clp.width = Math.round(multW);

            longTextRl.setVisibility(View.VISIBLE);
            phoneticVl.setVisibility(View.GONE);
            copyIvLl.setVisibility(View.GONE);
            playLayout.setVisibility(View.GONE);
            translatedWordPhoneticVl.setVisibility(View.GONE);

            final String text1 = text;
            longTranslatedWordCopyLl.setOnClickListener(view -> {
                onLongTextClick(text1, view);
            });
            // Long mode always moves a running playback to the long-text volume icon, even when a
            // phonetic icon was chosen above.
            currentPlayIv = longTranslatedWordVolumeIv;
        }

        final String text2 = text;
        copyIvLl.setOnClickListener(view -> {
            onCopyClick(text2, view);
        });
        // finalPlayIv is the effectively final copy of the chosen icon that the PlayCallback below
        // receives.
        ImageView finalPlayIv = currentPlayIv;
        // Both listeners are set even when their rows are hidden. Both play replyBean.getTtsUrl(),
        // read at click time, each on its own icon.
        longTranslatedWordVolumeLl.setOnClickListener(view -> onLongVolumeClick(longTranslatedWordVolumeIv, replyBean, view));
        playLayout.setOnClickListener(view -> onWordPlayClick(playView, replyBean, view));

        // Re-attach the running playback to the icon shown for this card
        if (currentPlayIv != null && TranslateHistoryManager.getInstance().isPlaying()) {
            // Removes the listeners left by an earlier binding so they no longer animate icons
            // from the old views. Calling onPlayBegin directly animates the new icon at once and
            // makes it playingView, so a tap on it can stop the playback.
            TranslateHistoryManager.getInstance().unregisterListeners();
            PlayCallback callback = new PlayCallback(finalPlayIv);
            TranslateHistoryManager.getInstance().registerListener(callback);
            callback.onPlayBegin();
        }
    }

    private void onPhoneticPlayClick(ImageView playIV, String ttsUrl, View view) {
        togglePlay(playIV, ttsUrl);
    }

    private void onUkWordClick(ImageView playIV, String ttsUrl, View view) {
        togglePlay(playIV, ttsUrl);
    }

    private void onUsaWordClick(ImageView playIV, String ttsUrl, View view) {
        togglePlay(playIV, ttsUrl);
    }

    /**
     * Copies the full translation through the card view. With no card view, the tap does nothing.
     */
    private void onLongTextClick(String text, View view) {
        if (translateCardView != null) {
            translateCardView.copyToClipboard(text);
        }
    }

    private void onCopyClick(String text, View view) {
        if (translateCardView != null) {
            translateCardView.copyToClipboard(text);
        }
    }

    /**
     * The TTS URL is read from the reply bean when tapped. An empty URL leaves togglePlay with
     * nothing to start.
     */
    private void onLongVolumeClick(ImageView playIV, ReplyBean replyBean, View view) {
        togglePlay(playIV, replyBean.getTtsUrl());
    }

    private void onWordPlayClick(ImageView playIV, ReplyBean replyBean, View view) {
        togglePlay(playIV, replyBean.getTtsUrl());
    }

    /**
     * Adds one TextView per association. Null or empty entries are inflated but never added, so
     * they leave no blank rows. removeAllViews clears any children the layout already held.
     */
    private void bindWordAssociation(View v, ReplyBean replyBean) {
        LinearLayout wordAssociationLayout = v.findViewById(R.id.word_association_ll);
        wordAssociationLayout.removeAllViews();
        List<String> wordAssociation = replyBean.getWordAssociations();
        for (String wordItem : wordAssociation) {
            TextView contentTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.translate_detail_dictionary_association_item_layout, null);
            if (!TextUtils.isEmpty(wordItem) && contentTextView != null) {
                contentTextView.setText(wordItem);
                wordAssociationLayout.addView(contentTextView);
            }
        }
        View headDividerView = v.findViewById(R.id.detail_dictionary_association_head_divider);
    }

    /**
     * 双语例句布局
     */
    private void bindDoubleExamples(View v, ReplyBean replyBean) {
        // Numbers the examples from 1 ("1.", "2.", …) and highlights the source word in each
        // example sentence. The play containers are tagged from "play_view_6" onward, because l
        // starts at 5 and is increased before its first use.
        LinearLayout doubleExampleLayout = v.findViewById(R.id.double_example_ll);
        List<LanguageText> doubleExamples = replyBean.getDoubleExamples();
        View sentView;
        int k = 0;
        int l = 5;
        if (!CollectionUtils.isEmpty(doubleExamples)) {
            for (final LanguageText dexp : doubleExamples) {
                k = k + 1;
                l += 1;
                sentView = LayoutInflater.from(context).inflate(R.layout.translate_double_example_item_layout, null);
                TextView sentence_tv = sentView.findViewById(R.id.sentence_tv);
                TextView sentence_tv_num = sentView.findViewById(R.id.sentence_tv_num);
                sentence_tv_num.setText(k + ".");
                TextView translate_sentence_tv = sentView.findViewById(R.id.translate_sentence_tv);
                sentence_tv.setText(highlightKeyword(dexp.getSentence(), replyBean.getSourceText()));
                translate_sentence_tv.setText(dexp.getTranslation());
                LinearLayout otherPlayIconLl = sentView.findViewById(R.id.double_example_play_icon_ll);
                ProgressBar otherViewLoading = sentView.findViewById(R.id.play_view_loading);
                ImageView otherPlayIcon = sentView.findViewById(R.id.play_icon);

                setPlayDescription(otherPlayIcon);

                otherPlayIconLl.setTag("play_view_" + l);

                doubleExampleLayout.addView(sentView);
                // Each row's listener keeps its own LanguageText, so a tap plays that example's
                // TTS URL on that row's icon.
                otherPlayIconLl.setOnClickListener((v1) -> onExamplePlayClick(otherPlayIcon, dexp, v1));
            }
        }
    }

    private void onExamplePlayClick(ImageView playIv, LanguageText dexp, View view) {
        togglePlay(playIv, dexp.getTtsUrl());
    }

    /**
     * Works as a stop/start switch. Tapping the icon that is already playing stops playback,
     * resets the icon and returns. Otherwise a non-empty URL registers a callback for the tapped
     * icon, starts playback and schedules a usage report. With an empty URL nothing happens, and
     * any other running playback goes on.
     */
    private void togglePlay(ImageView playIv, String dictVoiceUrl) {
        LogUtils2.info(tag, "onClickChangPlay playUrl:" + dictVoiceUrl);

        final TranslateHistoryManager historyManager = TranslateHistoryManager.getInstance();
        // The identity check needs both conditions. An icon that is still recorded in playingView
        // after playback has ended starts a new playback instead of sending a stop call.
        if (playingView == playIv && (historyManager.isPlaying())) {
            historyManager.stopPlay();
            resetPlayIcon(playIv);
            Drawable drawable = playingView.getDrawable();
            AnimationDrawable animDrawable = drawable instanceof AnimationDrawable ? (AnimationDrawable) drawable : null;

            if (animDrawable != null) {
                animDrawable.stop();
            }
            LogUtils2.info(tag, "onClickChangPlay stopVoice");
            return;
        }

        if (!TextUtils.isEmpty(dictVoiceUrl)) {
            // A new callback is registered on every play. When it receives onPlayBegin, it stops
            // the animation of whichever icon was playing before.
            PlayerListener listener = new PlayCallback(playIv);
            historyManager.registerListener(listener);
            historyManager.play(dictVoiceUrl);
            Map<String, String> map = new HashMap<>();
            map.put("from", "1");
            DataReportUtil.getInstance().scheduleReport("085|001|05|032", map);
        }
    }

    /**
     * Adds one key/value row per payload, with the values joined onto separate lines. A null or
     * empty list adds no rows.
     */
    private void bindNetworkAssociation(View v, ReplyBean replyBean) {
        View headDivider = v.findViewById(R.id.detail_network_association_head_divider);
        LinearLayout networkAssociationLayout = v.findViewById(R.id.network_association_list_ll);

        List<Payload> networkAssociation = replyBean.getNetworkAssociations();
        if (!CollectionUtils.isEmpty(networkAssociation)) {
            for (Payload networkItem : networkAssociation) {
                View contentTextView = LayoutInflater.from(context).inflate(R.layout.translate_network_association_item_layout, null);
                TextView keyTv = contentTextView.findViewById(R.id.key_tv);
                TextView valueTv = contentTextView.findViewById(R.id.value_tv);
                keyTv.setText(networkItem.getKey());
                valueTv.setText(joinLines(networkItem.getValues()));
                networkAssociationLayout.addView(contentTextView);
            }
        }
    }

    /**
     * Colors the first occurrence of the keyword in the example. It tries an exact match first,
     * then both strings lowercased with the default locale. For example, "Hello world" with
     * "hello" has no exact match, but the lowercase search finds index 0 and characters 0 to 5 are
     * colored. No match returns the sentence with no span.
     */
    private SpannableStringBuilder highlightKeyword(String exampleStr, String targetWord) {
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(exampleStr);
        if (TextUtils.isEmpty(exampleStr)) {
            return spannableBuilder;
        }
        int index = exampleStr.indexOf(targetWord);
        if (index == -1) {
            exampleStr = exampleStr.toLowerCase(Locale.getDefault());
            targetWord = targetWord.toLowerCase(Locale.getDefault());
            index = exampleStr.indexOf(targetWord);
            if (index == -1) {
                return spannableBuilder;
            }
        }
        ForegroundColorSpan fgSpan = new ForegroundColorSpan(context.getColor(R.color.color_text_detail_example_high_light_color));
        // SPAN_EXCLUSIVE_INCLUSIVE also colors text inserted right after the keyword but not text
        // inserted before it.
        spannableBuilder.setSpan(fgSpan, index, index + targetWord.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableBuilder;
    }

    /**
     * Joins lines with "\n" between them and none after the last, because the check i <= lineCount
     * - 2 matches every index except the final one. For example, ["a","b","c"] becomes "a\nb\nc".
     * A null or empty list gives "".
     */
    private String joinLines(List<String> lines) {
        final int lastIndex = 2;

        StringBuilder builder = new StringBuilder();
        if (lines == null) {
            return builder.toString();
        }

        final int lineCount = lines.size();
        if (lineCount <= 0) {
            return builder.toString();
        }

        String line;
        for (int i = 0; i < lineCount; i++) {
            line = lines.get(i);
            if (i <= (lineCount - lastIndex)) {
                builder.append(line + "\n");
            } else {
                builder.append(line);
            }
        }

        return builder.toString();
    }

    /**
     * Measures the width in pixels with a fresh Paint that only has its text size set, so the
     * default typeface is used. bindTranslatedWord uses this width to choose the long-text layout.
     */
    public float measureTextWidth(String text, float textSize) {
        final Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    private void resetPlayIcon(ImageView playIcon) {
        playIcon.setImageResource(R.drawable.ic_jovi_trans_play_blue);
    }

    /**
     * The playing resource has to be an animation drawable, because doStart and doResume cast the
     * icon's drawable to AnimationDrawable right after calling this.
     */
    private void showPlayingIcon(ImageView playIcon) {
        playIcon.setImageResource(R.drawable.ic_jovi_trans_playing_blue);
    }

    /**
     * Drops pending start, pause, resume and stop posts queued on mainHandler. It does not stop
     * playback or unregister the callbacks.
     */
    public void release() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A player listener tied to one icon. Each event is moved onto the main thread, with
     * runOnUiThread when the context is an Activity and mainHandler otherwise, and runs directly
     * when already on it. currentAnimation keeps the animation this callback started so pause and
     * stop can halt it.
     */
    class PlayCallback implements PlayerListener {
        private AnimationDrawable currentAnimation;
        private ImageView playView = null;

        public PlayCallback(ImageView imageView) {
            playView = imageView;
        }

        @Override
        public void onPlayBegin() {
            LogUtils2.info(tag, " ===== onStart mPlayIV:" + playView + "  mOldPlayIV:" + String.valueOf(playingView));
            // myLooper() is null on a plain worker thread and differs from the main looper on
            // other looper threads. Both cases are posted to the UI thread.
            if (Looper.myLooper() == null || Looper.myLooper() != Looper.getMainLooper()) {
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> runStartOnUiThread());
                } else if (mainHandler != null) {
                    mainHandler.post(() -> runStartOnHandler());
                }
            } else {
                doStart();
            }
        }

        private void runStartOnUiThread() {
            doStart();
        }

        private void runStartOnHandler() {
            doStart();
        }

        @Override
        public void onPlayCompleted() {
            LogUtils2.info(tag, " ===== onStop ");
            // Unregisters listeners as soon as playback finishes, before the UI reset, so the
            // finished callback gets no further events.
            TranslateHistoryManager.getInstance().unregisterListeners();
            if (Looper.myLooper() == null || Looper.myLooper() != Looper.getMainLooper()) {
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> runStopOnUiThread());
                } else if (mainHandler != null) {
                    mainHandler.post(() -> runStopOnHandler());
                }
            } else {
                doStop();
            }
        }

        private void runStopOnUiThread() {
            doStop();
        }

        private void runStopOnHandler() {
            doStop();
        }

        @Override
        public void onPlayPaused() {
            LogUtils2.info(tag, " ===== onPause");
            if (Looper.myLooper() == null || Looper.myLooper() != Looper.getMainLooper()) {
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> runPauseOnUiThread());
                } else if (mainHandler != null) {
                    mainHandler.post(() -> runPauseOnHandler());
                }
            } else {
                doPause();
            }
        }

        private void runPauseOnUiThread() {
            doPause();
        }

        private void runPauseOnHandler() {
            doPause();
        }

        @Override
        public void onPlayResumed() {
            LogUtils2.info(tag, " ===== onResume");
            if (Looper.myLooper() == null || Looper.myLooper() != Looper.getMainLooper()) {
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> runResumeOnUiThread());
                } else if (mainHandler != null) {
                    mainHandler.post(() -> runResumeOnHandler());
                }
            } else {
                doResume();
            }
        }

        private void runResumeOnUiThread() {
            doResume();
        }

        private void runResumeOnHandler() {
            doResume();
        }

        /**
         * Stops a running animation on the previously playing icon and resets that icon before
         * starting the new one, so only one speaker animates. currentAnimation briefly points at
         * the old animation and is then replaced by this icon's animation.
         */
        private void doStart() {
            if (playingView != null) {
                Drawable drawable = playingView.getDrawable();
                if ((drawable instanceof AnimationDrawable) && (currentAnimation = ((AnimationDrawable) drawable)).isRunning()) {
                    currentAnimation.stop();
                    resetPlayIcon(playingView);
                }
            }
            showPlayingIcon(playView);
            currentAnimation = (AnimationDrawable) playView.getDrawable();
            playingView = playView;
            currentAnimation.start();
        }

        /**
         * Restarts the playing animation on this callback's icon and leaves playingView unchanged.
         */
        private void doResume() {
            showPlayingIcon(playView);
            currentAnimation = (AnimationDrawable) playView.getDrawable();
            currentAnimation.start();
        }

        /**
         * Shows the play icon again and stops this callback's animation. Stop does the same;
         * playingView is not cleared in either case, which is why togglePlay also checks
         * isPlaying.
         */
        private void doPause() {
            resetPlayIcon(playView);
            if (currentAnimation != null) {
                currentAnimation.stop();
            }
        }

        private void doStop() {
            resetPlayIcon(playView);
            if (currentAnimation != null) {
                currentAnimation.stop();
            }
        }
    }
}
