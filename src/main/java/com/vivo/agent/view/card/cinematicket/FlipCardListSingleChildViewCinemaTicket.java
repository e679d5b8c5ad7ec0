/*
 * Renders one film entry in a flip list card and turns a tap on it into a new voice search.
 * bindData stores the bean, resolves the views, shows the name, first listed actor and score, then
 * loads a poster sized for the screen type. A click posts a task that opens the card's second page
 * over the event bus. The task then sets up the current NLU slots as a movie search for the film's
 * name and sends that name to recognition. The click path reads the bean and name stored by
 * bindData, and returns early if no bean was bound.
 */
package com.vivo.agent.view.card.cinematicket;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.touch.ViewListenerHolder;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.event.OpenSecondPageEvent;
import com.vivo.agent.event.RecognizeRequestEvent;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.model.bean.FlipListCardChildDataBase;
import com.vivo.agent.model.bean.cinematicket.CinemaTicketSearchSingleBean;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.RecognizeParam;
import com.vivo.agent.speech.RecognizeParamBuilder;
import com.vivo.agent.view.card.flipCardView.FlipCardListChildView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FlipCardListSingleChildViewCinemaTicket extends FlipCardListChildView implements ViewListenerHolder.RightTextClickListener {
    private ImageView posterImage;
    private TextView scoreText;
    private TextView nameText;
    private TextView actorText;
    private int position;
    private CinemaTicketSearchSingleBean bean;
    private String cinemaName;
    private final String TAG = "FlipCardListSingleChildViewCinemaTicket";

    public FlipCardListSingleChildViewCinemaTicket(Context context) {
        super(context);
    }

    public FlipCardListSingleChildViewCinemaTicket(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlipCardListSingleChildViewCinemaTicket(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews() {
        posterImage = findViewById(R.id.show_image);
        scoreText = findViewById(R.id.cinema_score);
        nameText = findViewById(R.id.cinema_name);
        actorText = findViewById(R.id.main_actor_name);
        // When the product match for 1 passes, the poster height is overridden with the pad
        // dimension resource.
        if (DeviceUtils.isProductMatch(1)) {
            posterImage.getLayoutParams().height = getContext().getResources()
                    .getDimensionPixelSize(R.dimen.full_card_video_list_height_pad_one);
        }
        // The entry registers itself as the click target, so onClick below handles taps anywhere
        // on it.
        ViewListenerHolder horHolder = new ViewListenerHolder(this,this);
        horHolder.useStrongPressAlpha();
    }
    @Override
    public void bindData(FlipListCardChildDataBase data, int position) {
        // The cast expects a cinema search bean; any other child data throws ClassCastException.
        bean  =(CinemaTicketSearchSingleBean)data;
        initViews();
        this.position = position;
        // Kept in a field because onClick uses it as the search utterance.
        cinemaName = bean.getName();
        nameText.setText(cinemaName);
        String firstActor = getFirstActor(bean);
        // The actor line is hidden entirely when there is no star list.
        if(!TextUtils.isEmpty(firstActor)) {
            actorText.setVisibility(VISIBLE);
            actorText.setText(firstActor);
        } else {
            actorText.setVisibility(GONE);
        }
        // An empty score clears the text, so a score from a previous bind of this view does not
        // remain.
        if(!TextUtils.isEmpty(bean.getScore())){
            scoreText.setText(bean.getScore());
        } else {
            scoreText.setText("");
        }
        loadPoster(bean.getAvatar());
    }

    /**
     * The placeholder gets list dimension resources chosen by screen type. The crop size passed to
     * the loader is picked separately: 122 by 160 on devices that are not foldable, 96 by 130 on
     * foldable ones.
     */
    private void loadPoster(String server) {
        int screenwidth = DensityUtils.dpToPx(getContext(), 90);
        int screenhidth = DensityUtils.dpToPx(getContext(), 132);
        int screenPadwidth = 0;
        int screenPadhidth = 0;
        if (!DeviceUtils.isFoldInnerScreen()) {
            screenPadwidth = getContext().getResources().getDimensionPixelSize(R.dimen.full_card_video_list_width_nex);
            screenPadhidth = getContext().getResources().getDimensionPixelSize(R.dimen.full_card_video_list_height_nex);
        } else {
            screenPadwidth = getContext().getResources().getDimensionPixelSize(R.dimen.full_card_video_list_width);
            screenPadhidth = getContext().getResources().getDimensionPixelSize(R.dimen.full_card_video_list_height);
        }
        //将coverURL中的w.h替换成图片的宽高
        String newReplace =
                screenPadwidth + "."
                        + screenPadhidth;

        // As with any replaceFirst regex, the dot matches any character. server must be non-null.
        String newURL = server.replaceFirst("w.h", newReplace);
        int width = !DeviceUtils.isFoldable() ? 122 : 96;
        int height = !DeviceUtils.isFoldable() ? 160 : 130;
        ImageLoader.getInstance().loadWithCropParams(getContext(), newURL, posterImage, R.drawable.rubbish_classification_cover, 0, width, height);
    }

    /**
     * Splits the comma-separated star list and keeps the first name, so "A,B,C" gives "A". A
     * single name is returned whole, and so is "A," since it splits into one element. A null bean
     * or empty list gives "".
     */
    public String getFirstActor(CinemaTicketSearchSingleBean bean){
        if ((bean == null) || (TextUtils.isEmpty(bean.getStars()))) {
            return "";
        }
        String[] actors = bean.getStars().split("\\,");
        return actors.length > 1 ? actors[0] : bean.getStars();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        // The work runs as a task on the executor; the null bean check happens inside that task.
        TaskExecutor.getInstance().postNormal(new Runnable() {
            @Override
            public void run() {
                if (bean == null) {
                    return;
                }
                EventBus.getDefault().post(new OpenSecondPageEvent());//卡片二级页面
                // The returned slot map is written to directly; a null result is replaced by an
                // empty map.
                Map<String,String> slotMaps = AgentServiceManager.getInstance().getAgentService().getNluSlots(0, 0);
                if (slotMaps == null){
                    slotMaps = new HashMap<>();
                }
                // The event supplies the audio session id for the recognition parameters and holds
                // the name as its command.
                RecognizeRequestEvent event = new RecognizeRequestEvent(4);
                event.setAction(1);
                String utter = cinemaName;
                event.setCommand(utter);
                // These slots describe a movie search with the film name as the query and source
                // 15, overwriting any same-named slots from the service.
                slotMaps.put("type", "0");
                slotMaps.put("query", utter);
                slotMaps.put("query_source", String.valueOf(15));
                slotMaps.put("intent", "cinema.search_movie");
                RecognizeParam param = new RecognizeParamBuilder().
                        addSlots(slotMaps).setSessionId(event.getAudioSessionId()).build();
                // Recognition starts with the film name as utterance and the built slot
                // parameters.
                SmartVoiceManager.getInstance().recognize(utter, param);
            }
        });
    }
}
