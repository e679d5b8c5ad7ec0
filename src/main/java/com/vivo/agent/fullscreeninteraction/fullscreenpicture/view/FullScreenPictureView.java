package com.vivo.agent.fullscreeninteraction.fullscreenpicture.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.fullscreeninteraction.view2.FullScreenWindowListener;

import java.util.List;
import java.util.Map;

/**
 * The picture preview of the full-screen page: the picture tapped in a card, with its
 * description. A tap or showPreview without pictures closes it.
 */
public class FullScreenPictureView extends FrameLayout {
    private FullScreenWindowListener callback;
    private ImageView pictureView;
    private TextView descriptionView;
    private List<?> pictures;
    private int index;

    public FullScreenPictureView(Context context) {
        super(context);
    }

    public FullScreenPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(FullScreenWindowListener callback) {
        this.callback = callback;
    }

    public void initView() {
        pictureView = findViewById(R.id.preview_picture_image);
        descriptionView = findViewById(R.id.preview_picture_description);
        setOnClickListener(v -> showPreview(null, null, 0));
    }

    /** Shows picture index of pictures (urls), described by descriptions[url]; null closes. */
    public void showPreview(List<?> pictures, Map<?, ?> descriptions, int index) {
        this.pictures = pictures;
        if (pictures == null || pictures.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        this.index = Math.max(0, Math.min(index, pictures.size() - 1));
        String url = String.valueOf(pictures.get(this.index));
        Object description = descriptions == null ? null : descriptions.get(url);
        descriptionView.setText(description == null ? null : description.toString());
        descriptionView.setVisibility(description == null || TextUtils.isEmpty(description.toString()) ? GONE : VISIBLE);
        ImageLoader.getInstance().loadFromSource(getContext(), url, pictureView, 0);
        setVisibility(VISIBLE);
    }

    public int getIndex() {
        return index;
    }

    public void onDestroy() {
        pictures = null;
        if (pictureView != null) {
            pictureView.setImageDrawable(null);
        }
    }
}
