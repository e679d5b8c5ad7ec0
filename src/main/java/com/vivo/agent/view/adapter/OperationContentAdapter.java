/*
 * Turns each OperationContentInfo.OprerationContentBean into a list row with an optional image and
 * play badge, a title, a numeric score with a star-rating image, two text lines and a tag flow.
 * getView reuses row views through a holder kept in the view tag. It then sets the visibility of
 * every part from the current bean, so a reused row never keeps parts from the item it showed
 * before. A final step hides the first text line when both a score and tags are shown and trims
 * the line limit of the second.
 */
package com.vivo.agent.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.model.bean.OperationContentInfo;
import com.vivo.agent.view.custom.FlowLayout;

import java.util.List;

public class OperationContentAdapter extends ArrayAdapter<OperationContentInfo.OprerationContentBean> {
    /**
     * Kept for ImageLoader calls; inflation uses ArrayAdapter's own getContext().
     */
    private Context context;
    /**
     * Layout inflated for each new row; it must contain every id that getView looks up, or the
     * holder fields end up null.
     */
    private int layoutResId;

    public OperationContentAdapter(Context context, int resource, List<OperationContentInfo.OprerationContentBean> data) {
        super(context, resource, data);

        this.context = context;
        this.layoutResId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The bean is dereferenced without a null check, so the backing list must not contain null
        // entries.
        OperationContentInfo.OprerationContentBean bean = getItem(position);
        OperationContentViewHolder viewHolder;

        if (convertView == null) {
            // Passing the parent with attach=false applies the parent's layout params to the row
            // without adding it; the ListView adds the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            viewHolder = new OperationContentViewHolder();
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.item_image);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.item_title);
            viewHolder.firstContentView = (TextView) convertView.findViewById(R.id.item_first_content);
            viewHolder.secondContentView = (TextView) convertView.findViewById(R.id.item_second_content);
            viewHolder.scoreView = (TextView) convertView.findViewById(R.id.item_score);
            viewHolder.tagLayout = (FlowLayout) convertView.findViewById(R.id.item_tag);
            viewHolder.imageLayout = convertView.findViewById(R.id.image_layout);
            viewHolder.playView = (ImageView) convertView.findViewById(R.id.play_image);
            viewHolder.scoreRatingView = (ImageView) convertView.findViewById(R.id.item_score_rating);
            // Storing the holder in the tag lets reused rows skip the findViewById lookups below.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OperationContentViewHolder) convertView.getTag();
        }

        if (!TextUtils.isEmpty(bean.getImgUrl())) {
            viewHolder.iconView.setVisibility(View.VISIBLE);
            viewHolder.imageLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadCenterCropPlaceholder(context, bean.getImgUrl(), viewHolder.iconView,R.drawable.jovi_va_default_app_icon);
            // The badge shows only when canPlay is exactly "Y"; the else branch resets it for
            // reused rows.
            if ("Y".equals(bean.getCanPlay())) {
                viewHolder.playView.setVisibility(View.VISIBLE);
            }else {
                viewHolder.playView.setVisibility(View.GONE);
            }
        }else {
            viewHolder.imageLayout.setVisibility(View.GONE);
            viewHolder.iconView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(bean.getTitle())) {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(bean.getTitle());
        }else {
            viewHolder.titleView.setVisibility(View.GONE);
        }
        // A score of zero or less hides both the number and the rating image.
        if (bean.getScore() > 0) {
            viewHolder.scoreRatingView.setVisibility(View.VISIBLE);
            viewHolder.scoreView.setVisibility(View.VISIBLE);
            viewHolder.scoreView.setText(bean.getScore()+"");
            // The score becomes an integer index into the star0 to star10 images; any fraction is
            // dropped, so a score of 7.8 gives index 7.
            int tempScore = (int)bean.getScore();
            // A 5-point score is doubled to the same 0 to 10 index, so 4.5 gives 9 (star9) and 3.2
            // gives 6.
            if (bean.getScoreSystem() == 5){
                tempScore = (int)(bean.getScore() * 2);
            }
            // Indices that match no case, such as 11 or a negative value, keep this star0 image.
            int ratingSource = R.drawable.star0;
            switch (tempScore){
                case 0 :
                    ratingSource = R.drawable.star0;
                    break;
                case 1:
                    ratingSource = R.drawable.star1;
                    break;
                case 2:
                    ratingSource = R.drawable.star2;
                    break;
                case 3:
                    ratingSource = R.drawable.star3;
                    break;
                case 4:
                    ratingSource = R.drawable.star4;
                    break;
                case 5:
                    ratingSource = R.drawable.star5;
                    break;
                case 6:
                    ratingSource = R.drawable.star6;
                    break;
                case 7:
                    ratingSource = R.drawable.star7;
                    break;
                case 8:
                    ratingSource = R.drawable.star8;
                    break;
                case 9:
                    ratingSource = R.drawable.star9;
                    break;
                default:break;
                case 10:
                    ratingSource = R.drawable.star10;
                    break;
            }
            viewHolder.scoreRatingView.setImageResource(ratingSource);
        }else {
            viewHolder.scoreRatingView.setVisibility(View.GONE);
            viewHolder.scoreView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(bean.getTextContent1())) {
            viewHolder.firstContentView.setVisibility(View.VISIBLE);
            viewHolder.firstContentView.setText(bean.getTextContent1());
        }else {
            viewHolder.firstContentView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(bean.getTextContent2())) {
            viewHolder.secondContentView.setVisibility(View.VISIBLE);
            viewHolder.secondContentView.setText(bean.getTextContent2());
        }else {
            viewHolder.secondContentView.setVisibility(View.GONE);
        }

        if (!CollectionUtils.isEmpty(bean.getTags())) {
            viewHolder.tagLayout.setVisibility(View.VISIBLE);
            viewHolder.tagLayout.setData(bean.getTags(), false, null);
        }else{
            viewHolder.tagLayout.setVisibility(View.GONE);
        }
        // This must run after the text-content blocks above, because it overrides the VISIBLE they
        // may set on the first line. With both a score and tags, the first line is hidden and the
        // second is capped at 2 lines, otherwise at 3.
        if (bean.getScore() > 0 && !CollectionUtils.isEmpty(bean.getTags())) {
            viewHolder.firstContentView.setVisibility(View.GONE);
            viewHolder.secondContentView.setMaxLines(2);
        }else {
            viewHolder.secondContentView.setMaxLines(3);
        }

        return convertView;
    }

    /**
     * Caches the row's child views; one instance is created per inflated row and reused through
     * the view tag.
     */
    class OperationContentViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView firstContentView;
        TextView secondContentView;
        TextView scoreView;
        FlowLayout tagLayout;
        View imageLayout;
        ImageView playView;
        ImageView scoreRatingView;

    }

}
