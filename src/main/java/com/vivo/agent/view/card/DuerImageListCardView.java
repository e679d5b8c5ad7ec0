/*
 * Shows a card with one rounded thumbnail taken from a list of image URLs, plus the number of
 * URLs, and opens the full list when tapped. setCardStyle must run first because it looks up the
 * views that bindCardData and the Glide listener use. bindCardData collects the non-empty URLs,
 * hides the card and starts loading the URL at index 0. The shared listener then either resizes
 * the image view and reveals the card, or moves the failed URL toward the end and retries with the
 * next one. A tap reports the event, ends the speech scene and posts the URL list in a full-screen
 * interaction event.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.transform.RoundedCornersTransform;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.event.FullScreenInteractionEvent;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.DuerImageListCardData;
import com.vivo.agent.model.carddata.DuerImageStructure;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DuerImageListCardView extends BaseCardView implements View.OnClickListener, CardBindable {
    private final String TAG = "DuerImageListCardView";
    /**
     * Smallest edge length in pixels for the thumbnail (80 dp); a loaded image whose shorter side
     * is below this is scaled up to it.
     */
    private final int MAX_IMAGE_WIDTH = DensityUtils.dpToPx(AgentApplication.getContext(), 80.0F);
    private final int MAX_IMAGE_HEIGHT = DensityUtils.dpToPx(AgentApplication.getContext(), 80.0F);
    /**
     * Index that addHeader always loads; the failure handler swaps the next candidate URL into
     * this slot.
     */
    private final int mInitialIndex = 0;
    private Context mContext;
    private RelativeLayout wholeCardLayout;
    private CardSourceView sourceView;
    private List<String> mUrlList = new ArrayList<>();
    /**
     * Highest index that still holds an untried URL; bindCardData sets it to size-1 and each load
     * failure decrements it.
     */
    private int mLastIndex;
    private ImageView mImageView;
    private TextView mCountText;
    private RequestListener<String, Bitmap> mLoadListener = new RequestListener<String, Bitmap>() {
        @Override
        public boolean onException(Exception e, String s, Target<Bitmap> target,
                                   boolean isFirstResource) {
            LogUtils2.e(TAG, "loadRececyleViewRoundedImage image load error!, mLastIndex = " + mLastIndex, e);
            // The card is revealed on failure as well, so the error drawable set in addHeader can
            // be seen.
            wholeCardLayout.setVisibility(View.VISIBLE);
            // Move the failed URL to the back and try the next one
            Collections.swap(mUrlList, mInitialIndex, mLastIndex--);
            // Slots after mLastIndex hold URLs that already failed, and index 0 holds the next one
            // to try. Retrying stops once mLastIndex drops below 0.
            if (mLastIndex >= 0) {
                // Example with URLs [A, B, C]: mLastIndex starts at 2, and a failure on A gives
                // [C, B, A] with mLastIndex 1, so C is loaded next. If C fails, the list becomes
                // [B, C, A] with mLastIndex 0. If B then fails, it swaps with itself, mLastIndex
                // becomes -1 and no retry starts.
                addHeader();
            }
            // Returning false leaves the failure handling to Glide, including showing the error
            // drawable.
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                       boolean isFromMemoryCache, boolean isFirstResource) {
            int w = resource.getWidth();
            int h = resource.getHeight();
            LogUtils2.i(TAG, "loadRececyleViewRoundedImage image width(px): " + w + ", height: " + h);
            // Scales the view up so the shorter side reaches the minimum while keeping the aspect
            // ratio. Square images take this branch. Example with MAX_IMAGE_WIDTH 240 px: a
            // 120x200 bitmap gives a ratio of 2.0, so the view becomes 240x400.
            if (w < MAX_IMAGE_WIDTH && w <= h) {
                ViewGroup.LayoutParams params = mImageView.getLayoutParams();
                params.width = MAX_IMAGE_WIDTH;
                float result = (float) MAX_IMAGE_WIDTH / (float) w;
                params.height = Math.round(h * result);
                LogUtils2.i(TAG, "loadRececyleViewRoundedImage image new1 width(px): " + params.width + ", height: " + params.height);
            } else if (h < MAX_IMAGE_HEIGHT && h < w) {
                ViewGroup.LayoutParams params = mImageView.getLayoutParams();
                params.height = MAX_IMAGE_HEIGHT;
                float result = (float) MAX_IMAGE_HEIGHT / (float) h;
                params.width = Math.round(w * result);
                LogUtils2.i(TAG, "loadRececyleViewRoundedImage image new2 width(px): " + params.width + ", height: " + params.height);
            }
            wholeCardLayout.setVisibility(View.VISIBLE);
            // Returning false lets Glide place the bitmap into mImageView itself.
            return false;
        }
    };

    public DuerImageListCardView(Context context) {
        super(context);
        this.mContext = context;
    }

    public DuerImageListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public DuerImageListCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    @Override
    public void setCardStyle(int style) {
        super.setCardStyle(style);
        // The views are looked up here, so this method must run before bindCardData, addHeader or
        // the load listener touch them.
        wholeCardLayout = (RelativeLayout) findViewById(R.id.duer_image_list_whole_card);
        wholeCardLayout.setOnClickListener(this);
        mImageView = (ImageView) findViewById(R.id.duer_image_list_card_image);
        mCountText = (TextView) findViewById(R.id.duer_image_list_card_float_numbers);
        sourceView = (CardSourceView) findViewById(R.id.duer_text_card_from);
        sourceView.getImageViewIcon().setImageResource(R.drawable.duer_card_icon);
        sourceView.getTextViewName().setText(R.string.xiaodu_provicde_services);
        sourceView.announceTalkback();
        sourceView.getTextViewName().setTextSize(10);
        sourceView.setRithtText(getResources().getString(R.string.duer_bottom_more));
        sourceView.setCheckMoreVisibility(false);

        // Reports that the image card was shown, tagged with the search_image intention.
        Map<String, String> cardParams = new HashMap<>();
        cardParams.put("intention", "search_image");
        DataReportUtil.getInstance().scheduleReport("095|001|02|032",
                cardParams);
    }

    @Override
    public void bindCardData(BaseCardData cardData) {
        super.bindCardData(cardData);
        if (cardData != null) {
            DuerImageListCardData imageListCardData = (DuerImageListCardData) cardData;
            LogUtils2.v(TAG, "DuerImageListCardData: " + imageListCardData);

            // A min-flag card returns before any URL is collected or any load starts.
            if (imageListCardData.getMinFlag()) {
                return;
            }
            List<DuerImageStructure> itemList = imageListCardData.getList();
            if (itemList == null || itemList.isEmpty()) {
                return;
            }

            // Null items and items with an empty src are skipped, so the count shown can be lower
            // than the size of the item list.
            for (DuerImageStructure itemData : itemList) {
                if (itemData != null && !TextUtils.isEmpty(itemData.getSrc())) {
                    mUrlList.add(itemData.getSrc());
                }
            }

            if (mUrlList.isEmpty()) {
                return;
            }

            // The card stays invisible until the listener reports either success or failure for
            // the load.
            wholeCardLayout.setVisibility(INVISIBLE);
            mLastIndex = mUrlList.size() - 1;
            mCountText.setText(String.valueOf(mUrlList.size()));
            addHeader();
        }
    }

    private void addHeader() {
        // Loads whichever URL is currently at index 0 as a bitmap, center-cropped with rounded
        // corners and without disk caching. The result goes to mLoadListener, which may call this
        // method again on failure.
        Glide.with(mContext)
                .load(mUrlList.get(mInitialIndex))
                .asBitmap()
                .listener(mLoadListener)
                .placeholder(R.drawable.ic_jovi_va_png_search_avatar_default)
                .error(R.drawable.ic_jovi_va_png_search_avatar_default)
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new RoundedCornersTransform(mContext))
                .into(mImageView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.duer_image_list_whole_card) {
            Map<String, String> cardParams = new HashMap<>();
            cardParams.put("intention", "search_image");
            DataReportUtil.getInstance().scheduleReport("034|001|01|032",
                    cardParams);
            // Ends the current speech scene before the full-screen view is requested.
            SpeechManager.getInstance().onSceneEndRequest(true);
            FullScreenInteractionEvent event = new FullScreenInteractionEvent(2);
            // The whole URL list is posted in its current rotated order, including URLs that
            // failed to load.
            event.setData(mUrlList);
            EventBus.getDefault().post(event);
        }
    }
}
