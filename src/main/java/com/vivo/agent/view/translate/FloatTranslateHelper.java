package com.vivo.agent.view.translate;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.audio.TranslateHistoryManager;
import com.vivo.agent.model.bean.language.ReplyBean;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.TranslateCardData;
import com.vivo.agent.view.card.CardSourceView;
import com.vivo.agent.view.card.TranslateCardView;

/**
 * The small-window form of the translation card: the source text, its translation, and a button
 * that plays (or stops) the spoken translation. FullTransViewManager is the full-screen form.
 */
public class FloatTranslateHelper {
    private final Context context;
    private final TranslateCardView translateCardView;
    private TextView sourceTextView;
    private TextView translationTextView;
    private ImageView playView;
    private CardSourceView cardSourceView;
    private String ttsUrl;

    public FloatTranslateHelper(Context context, TranslateCardView translateCardView) {
        this.context = context;
        this.translateCardView = translateCardView;
    }

    public void initView(ViewStub viewStub) {
        if (viewStub == null) {
            return;
        }
        View rootView = viewStub.inflate();
        sourceTextView = rootView.findViewById(R.id.float_translate_source_tv);
        translationTextView = rootView.findViewById(R.id.float_translate_result_tv);
        playView = rootView.findViewById(R.id.float_translate_play_iv);
        cardSourceView = rootView.findViewById(R.id.translate_card_foot);
        if (playView != null) {
            playView.setOnClickListener(v -> togglePlay());
        }
    }

    public CardSourceView getCardSourceView() {
        return cardSourceView;
    }

    /** Shows a TranslateCardData; other data and a missing reply leave the card as it is. */
    public void loadCardData(BaseCardData baseCard) {
        if (!(baseCard instanceof TranslateCardData)) {
            return;
        }
        ReplyBean replyBean = ((TranslateCardData) baseCard).getTransBean();
        if (replyBean == null || sourceTextView == null) {
            return;
        }
        sourceTextView.setText(replyBean.getSourceText());
        translationTextView.setText(replyBean.getTranslation());
        ttsUrl = replyBean.getTtsUrl();
        playView.setVisibility(TextUtils.isEmpty(ttsUrl) ? View.GONE : View.VISIBLE);
    }

    private void togglePlay() {
        TranslateHistoryManager historyManager = TranslateHistoryManager.getInstance();
        if (historyManager.isPlaying()) {
            historyManager.stopPlay();
        } else if (!TextUtils.isEmpty(ttsUrl)) {
            historyManager.play(ttsUrl);
        }
    }

    public void release() {
        TranslateHistoryManager.getInstance().stopPlay();
    }
}
