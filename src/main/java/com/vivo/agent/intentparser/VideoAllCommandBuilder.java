package com.vivo.agent.intentparser;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.bean.FlipListCardChildDataBase;
import com.vivo.agent.model.bean.cinematicket.CinemaTicketDetailContentBean;
import com.vivo.agent.model.bean.cinematicket.CinemaTicketSearchSingleBean;
import com.vivo.agent.model.bean.video.VideoDetailContentBean;
import com.vivo.agent.model.bean.video.VideoSearchSingleBean;
import com.vivo.agent.model.carddata.FlipCardData;
import com.vivo.agent.model.carddata.ListBundle;
import com.vivo.agent.model.carddata.VideoDetailCardData;
import com.vivo.agent.model.carddata.cinematicket.CinemaTicketDetailCardData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The "video" and "cinema" domains (the intents the flip cards' items send: video.search_video,
 * cinema.search_movie). The result comes in the scene's slots as JSON: "list" holds the results
 * ("show_more" "true" when the server has more than it sent), "detail" one result's page (a video's
 * list of details, or a movie). It is shown as a flip card (video 49, cinema ticket 53) and the nlg
 * text is spoken.
 */
public class VideoAllCommandBuilder extends CommandBuilder {
    public static final String VIDEO_CONTENT_TYPE_MOVIE = "电影";
    public static final String VIDEO_CONTENT_TYPE_VARIETY = "综艺";

    private final Gson gson = new Gson();

    public VideoAllCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        boolean cinema = command.startsWith("cinema.");
        Map<String, String> slot = item.getSlot();
        FlipCardData cardData = new FlipCardData(cinema ? FlipCardData.CARD_TYPE_CINEMA_TICKET : FlipCardData.CARD_TYPE_VIDEO);
        try {
            if (!TextUtils.isEmpty(slot.get("list"))) {
                List<? extends FlipListCardChildDataBase> items = cinema
                        ? gson.<List<CinemaTicketSearchSingleBean>>fromJson(slot.get("list"), new TypeToken<List<CinemaTicketSearchSingleBean>>() { }.getType())
                        : gson.<List<VideoSearchSingleBean>>fromJson(slot.get("list"), new TypeToken<List<VideoSearchSingleBean>>() { }.getType());
                cardData.setFlipCardListData(new ListBundle(new ArrayList<>(items), Boolean.parseBoolean(slot.get("show_more"))));
            } else if (!TextUtils.isEmpty(slot.get("detail"))) {
                cardData.setCurrentType(2);
                cardData.setFlipCardDetailData(cinema
                        ? new CinemaTicketDetailCardData(gson.fromJson(slot.get("detail"), CinemaTicketDetailContentBean.class))
                        : new VideoDetailCardData(gson.<List<VideoDetailContentBean>>fromJson(slot.get("detail"), new TypeToken<List<VideoDetailContentBean>>() { }.getType())));
            } else {
                EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
                return;
            }
        } catch (JsonParseException e) {
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            return;
        }
        String nlg = item.getNlg().get("text");
        if (!TextUtils.isEmpty(nlg)) {
            EventDispatcher.getInstance().requestNlg(nlg, true);
        }
        EventDispatcher.getInstance().requestCardView(cardData);
        EventDispatcher.getInstance().onRespone("success");
    }
}
