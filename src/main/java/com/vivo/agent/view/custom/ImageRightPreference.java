package com.vivo.agent.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.util.ImageLoader;

/**
 * Preference row with its title on the left and an image (the account avatar) on the right.
 * An image set before binding is kept and shown once the view exists.
 */
public class ImageRightPreference extends Preference {
    private ImageView imageView;
    private Bitmap bitmap;
    private String imageUrl;

    public ImageRightPreference(Context context) {
        super(context);
    }

    public ImageRightPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageRightPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(getContext());
        title.setId(android.R.id.title);
        root.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ImageView image = new ImageView(getContext());
        image.setId(android.R.id.icon);
        root.addView(image);
        return root;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        imageView = view.findViewById(android.R.id.icon);
        imageView.setVisibility(View.VISIBLE);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (imageUrl != null) {
            loadUrl();
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.imageUrl = null;
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
        this.bitmap = null;
        if (imageView != null) {
            loadUrl();
        }
    }

    private void loadUrl() {
        ImageLoader.getInstance().loadCircleBorder(getContext(), imageUrl, imageView,
                R.drawable.ic_mine_account);
    }
}
