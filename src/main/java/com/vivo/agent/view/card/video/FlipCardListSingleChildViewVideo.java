/*
 * Renders one video search result in a flip card list and, when tapped, sends a voice recognition
 * request as though the user had asked for that item by its position. bindData casts the data to
 * VideoSearchSingleBean, looks up the views and fills title, lead actor, type and extra info. It
 * then loads the cover with a priority based on position. onClick posts work to TaskExecutor that
 * fires OpenSecondPageEvent, builds NLU slots for the command and passes them to
 * SmartVoiceManager.
 */
package com.vivo.agent.view.card.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.touch.ViewListenerHolder;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.event.OpenSecondPageEvent;
import com.vivo.agent.event.RecognizeRequestEvent;
import com.vivo.agent.model.bean.FlipListCardChildDataBase;
import com.vivo.agent.model.bean.video.VideoSearchSingleBean;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.RecognizeParam;
import com.vivo.agent.speech.RecognizeParamBuilder;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.card.flipCardView.FlipCardListChildView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FlipCardListSingleChildViewVideo extends FlipCardListChildView implements ViewListenerHolder.RightTextClickListener  {

    private final String logTag = "FlipListCardSingleChildViewVideo";
    private ImageView showImage;
    private TextView classView;
    private TextView extraInfoView;
    private TextView cinemaNameView;
    private TextView mainActorView;
    private VideoSearchSingleBean singleBean;
    /**
     * Comes from bindData and is used both for image load priority and as the number in the spoken
     * command.
     */
    private int position;

    public FlipCardListSingleChildViewVideo(Context context) {
        super(context);
    }

    public FlipCardListSingleChildViewVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlipCardListSingleChildViewVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews() {
        showImage = findViewById(R.id.show_image);
        classView = findViewById(R.id.video_class);
        extraInfoView = findViewById(R.id.videos_extra_info);
        cinemaNameView = findViewById(R.id.cinema_name);
        mainActorView = findViewById(R.id.main_actor_name);
        // When DeviceUtils.isProductMatch(1) holds, the image height is replaced by the
        // full_card_video_list_height_pad_one dimension.
        if (DeviceUtils.isProductMatch(1)) {
            showImage.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.full_card_video_list_height_pad_one);
        }

        // The whole row is the click target, with this view as its listener.
        new ViewListenerHolder(this, this).useStrongPressAlpha();
    }

    @Override
    public void bindData(FlipListCardChildDataBase flipListCardChildDataBase, int position) {
        singleBean = (VideoSearchSingleBean) flipListCardChildDataBase;
        // Runs on every bind, so views are looked up and the click listener is registered again
        // each time.
        initViews();
        this.position = position;

        cinemaNameView.setText(singleBean.getTitle());
        String actShort = getActShort(singleBean);
        // An empty cast hides the actor line with GONE, so it takes no space.
        if (!TextUtils.isEmpty(actShort)){
            mainActorView.setVisibility(VISIBLE);
            mainActorView.setText(actShort);
        }else{
            mainActorView.setVisibility(GONE);
        }
        classView.setText(singleBean.getType());
        if (!TextUtils.isEmpty(singleBean.getExtra_info())) {
            extraInfoView.setText(singleBean.getExtra_info());
        } else {
            // Set to "" explicitly so no text from an earlier bind remains.
            extraInfoView.setText("");
        }
        int targetWidth = 122;
        int targetHeight = 150;
        // Foldable devices request a 96x120 image instead of 122x150.
        if (DeviceUtils.isFoldable()) {
            targetWidth = 96;
            targetHeight = 120;
        }

        Priority priority = Priority.LOW;
        // Positions 0 through 9 load at IMMEDIATE priority and later rows at LOW.
        if (position <= 9) {
            priority = Priority.IMMEDIATE;
        }
        ImageLoader.getInstance().loadWithPriority(getContext(),singleBean.getImage() , showImage, R.drawable.rubbish_classification_cover,
                0, targetWidth, targetHeight, priority);
    }

    /**
     * Returns the first name of a "|"-separated cast, e.g. "A|B" gives "A". A single name comes
     * back as is, and null data or an empty cast gives "".
     */
    public String getActShort(VideoSearchSingleBean data){
        String act = "";
        if (data != null) {
            act = data.getAct();
            if (TextUtils.isEmpty(act)) {
                return  "";
            }
            String[] acts = act.split("\\|");
            if (acts.length> 1) {
                return acts[0];
            } else {
                return data.getAct();
            }
        }
        return act;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // The work runs on TaskExecutor's normal queue, and the null check inside it makes a tap
        // on an unbound row do nothing.
        TaskExecutor.getInstance().postNormal(new Runnable() {
            @Override
            public void run() {
            if (singleBean == null) {
                return;
            }
            EventBus.getDefault().post(new OpenSecondPageEvent());
            // Starts from the agent service's slots for getNluSlots(11, 0), or from an empty map
            // when it returns null. The four puts below overwrite any existing values under those
            // keys.
            Map<String, String> slots = AgentServiceManager.getInstance().getAgentService().getNluSlots(11, 0);
            if (slots == null) {
                slots = new HashMap<>();
            }
            RecognizeRequestEvent recognizeRequestEvent = new RecognizeRequestEvent(4);
            recognizeRequestEvent.setAction(1);
            // The command is the video_number string formatted with this row's position.
            String command = getResources().getString(R.string.video_number, position);
            LogUtils2.debug(logTag, "onClick query: " + command);
            recognizeRequestEvent.setCommand(command);
            slots.put("type", "0");
            slots.put("query", command);
            slots.put("query_source", String.valueOf(2));
            slots.put("intent", "video.search_video");
            // pad适配类型字段
            if (DeviceUtils.isTablet()) {
                slots.put("device_type", "pad");
            }
            // The recognize parameters reuse the audio session id of the RecognizeRequestEvent
            // built above.
            RecognizeParam recognizeParam = new RecognizeParamBuilder()
                    .addSlots(slots)
                    .setSessionId(recognizeRequestEvent.getAudioSessionId())
                    .build();
            SmartVoiceManager.getInstance().recognize(command,  recognizeParam);
            }
        });
    }
}
