package com.vivo.agent.intentparser;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.bean.language.ReplyBean;
import com.vivo.agent.model.carddata.TranslateCardData;

import java.util.Map;

/**
 * The "translate" domain. "translate.translate_text" brings the translation in its slots (from,
 * target_language, source_text, translation and tts_url, the spoken translation); it is shown as
 * the translation card and the nlg text (or else the translation) is spoken.
 */
public class TranslateCommandBuilder extends CommandBuilder {

    public TranslateCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        if (!"translate.translate_text".equals(command)) {
            EventDispatcher.getInstance().onResponseForFailure("not_support");
            return;
        }
        Map<String, String> slot = item.getSlot();
        String translation = slot.get("translation");
        if (TextUtils.isEmpty(translation)) {
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            return;
        }
        ReplyBean reply = new ReplyBean(slot.get("from"), slot.get("target_language"), slot.get("source_text"),
                translation, slot.get("tts_url"));
        String nlg = item.getNlg().get("text");
        EventDispatcher.getInstance().requestNlg(TextUtils.isEmpty(nlg) ? translation : nlg, true);
        EventDispatcher.getInstance().requestCardView(new TranslateCardData(reply));
        EventDispatcher.getInstance().onRespone("success");
    }
}
