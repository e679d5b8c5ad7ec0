/*
 * Shows a banner with an image, optional text and an optional button, and opens the banner's
 * target when it is tapped. setCardStyle looks up the banner views. bindCardData stores the
 * BannerCardData, attaches the shared click listener and fills the views. The listener reads
 * bannerData at click time and chooses a route from the forward type.
 */
package com.vivo.agent.view.card;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.model.carddata.BannerCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.pushview.view.PushViewActivity;
import com.vivo.agent.util.LogUtils2;

public class BannerCardView extends BaseCardView implements CardBindable {

    private final String tag = "BannerCardView";
    private View bannerView;
    private ImageView bannerImage;
    private TextView bannerText;
    private TextView bannerButton;
    private Context context3;
    private BannerCardData bannerData;
    /**
     * Forward type 1 opens PushViewActivity with the URL, type 2 fires an ACTION_VIEW intent for
     * the URL, and type 3 opens the URL in the float window; any other value does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // bindCardData sets bannerData before it attaches this listener, so bannerData is
            // non-null whenever a click arrives.
            if (null != bannerView) {
                LogUtils2.info(tag, "mBannerCardData.getForwardType(): " + bannerData.getForwardType() + ", mBannerCardData.getForwardUrl(): " + bannerData.getForwardUrl());
                switch (bannerData.getForwardType()) {
                    case 1:
                        PushViewActivity.startDeprecated(context3, bannerData.getForwardUrl());
                        break;
                    case 2:
                        try {
                            Intent intent2 = new Intent(Intent.ACTION_VIEW);
                            intent2.setData(Uri.parse(bannerData.getForwardUrl()));
                            // NEW_TASK is required because the stored context may not be an
                            // Activity.
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context3.startActivity(intent2);
                        } catch (ActivityNotFoundException e2) {
                            ToastUtils.showToast(BaseApplication.Companion.getContext(), "本地没有安装，无法打开此应用", 0);
                        }
                        break;
                    case 3:
                        FloatWindowManager.getInstance().openUrl(bannerData
                            .getForwardUrl());
                        break;
                }
            }
        }
    };

    public BannerCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context3 = context;
    }

    public BannerCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context3 = context;
    }

    public BannerCardView(Context context) {
        super(context);
        this.context3 = context;
    }

    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);
        // The style is ignored here, and the same float_banner views are used for every style.
        LogUtils2.debug("BannerCardView", "BannerCardView initview");
        bannerView = findViewById(R.id.float_banner);
        bannerImage = findViewById(R.id.float_banner_image);
        bannerText = findViewById(R.id.float_banner_text);
        bannerButton = findViewById(R.id.float_banner_btn);
    }

    @Override
    public void bindCardData(BaseCardData data) {
        super.bindCardData(data);
        // Data of any other type leaves the views and listener unchanged.
        if (data instanceof BannerCardData) {
            bannerData = (BannerCardData) data;
            bannerView.setOnClickListener(clickListener);
            // Loads the image URL fit-center into bannerImage and passes
            // float_banner_transparent_img along with it.
            ImageLoader.getInstance().loadFitCenter(context3, bannerData.getImageUrl(), bannerImage, R.drawable.float_banner_transparent_img);
            if (!TextUtils.isEmpty(bannerData.getTextString())) {
                bannerText.setText(bannerData.getTextString());
                bannerText.setVisibility(VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the text's space, so the layout does not shift
                // when the text is missing.
                bannerText.setVisibility(INVISIBLE);
            }

            if (!TextUtils.isEmpty(bannerData.getButtonString())) {
                bannerButton.setText(bannerData.getButtonString());
                bannerButton.setVisibility(VISIBLE);
            } else {
                bannerButton.setVisibility(INVISIBLE);
            }

        }
    }

}
