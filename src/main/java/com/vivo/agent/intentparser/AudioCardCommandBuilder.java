package com.vivo.agent.intentparser;

import android.content.Context;

import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.business.audiocard.big.AnimeAudioCardHelper;
import com.vivo.agent.business.audiocard.small.SmallAudioCardRenderer;
import com.vivo.agent.event.EventDispatcher;

/**
 * The "audio_card" domain (audio answers). "audio_card.small_audio" is the small audio card,
 * titled by the nlg text: slot "audio" {"fileUrl", "audioSecond"}, slot "image", nlg "type" "1"
 * to speak the title before the audio. "audio_card.anime_audio" plays the big anime audio card:
 * slot "h5_link" (the animation page; "flashzip_fold" off the fold's inner screen), "audio"
 * {"fileUrl"} or nlg "tts" (spoken with slot "tts_label"), "recommend_display_type", the scene's
 * recommend queries (JSON strings of recommend_text, on_screen) and nlg "asr", the user's words.
 */
public class AudioCardCommandBuilder extends CommandBuilder {

    public AudioCardCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        String text = item.getNlg().get("text");
        if ("audio_card.small_audio".equals(command)) {
            SmallAudioCardRenderer.Companion.showSmallAudioCard(text, item);
        } else if ("audio_card.anime_audio".equals(command)) {
            AnimeAudioCardHelper.Companion.showAnimeAudioCard(text, item, false);
        } else {
            EventDispatcher.getInstance().onResponseForFailure("not_support");
        }
    }
}
