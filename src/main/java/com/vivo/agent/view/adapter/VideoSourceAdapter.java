/*
 * Lists video sources, each row showing a rounded icon and a source name. getDetail bounds-checks
 * the index and returns null instead of throwing, and getItem and getView both go through it. Rows
 * are reused through a holder kept in the view tag.
 */
package com.vivo.agent.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.model.bean.video.VideoDetailContentBean;
import com.vivo.agent.model.bean.video.VideoDetailContentBean.Details;

import java.util.List;

public class VideoSourceAdapter extends BaseAdapter{
    private Context context;
    private List<Details> details;

    @Override
    public Object getItem(int i) {
        // Returns null instead of throwing for a bad index.
        return getDetail(i);
    }

    public VideoSourceAdapter(Context context, List<Details> details) {
        this.context = context;
        this.details = details;
    }


    @Override
    public int getCount() {
        // A null list reports zero rows.
        if(details != null){
            return details.size();
        }
        return 0;
    }

    public VideoDetailContentBean.Details getDetail(int position) {
        // Rejects a null or empty list and any index outside 0 to size-1; for three items,
        // position 3 or -1 returns null.
        if (details != null && details.size() > 0 && position >= 0 && position < details.size()) {
            return details.get(position);
        }
        return null;

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        Details bean = getDetail(i);
        VideoSourceViewHolder viewHolder;

        if (convertView == null) {
            // Passing the parent with attach=false keeps its layout params while letting the
            // ListView add the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_video_source_item_layout, viewGroup, false);
            viewHolder = new VideoSourceViewHolder();
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.source_icon_img);
            viewHolder.sourceTitleView = (TextView) convertView.findViewById(R.id.source_from_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VideoSourceViewHolder) convertView.getTag();
        }
        // For a null bean the row is returned unbound, so a reused row still shows the previous
        // source.
        if(viewHolder != null && bean != null) {
            // Loads the icon with rounded corners, using rubbish_classification_cover as the
            // placeholder.
            ImageLoader.getInstance().loadRounded(context, bean.getIcon(), viewHolder.iconView, R.drawable.rubbish_classification_cover,12);
            viewHolder.sourceTitleView.setText(bean.getSourceName());
        }
        return convertView;
    }


    class VideoSourceViewHolder {
        ImageView iconView;
        TextView sourceTitleView;
    }
}
