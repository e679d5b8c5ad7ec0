/*
 * Lists radio stations and marks the current one with an animated play icon and a blue title. On
 * every bind, getView reads FmRadioManager.getCurPlayPosition and MusicServiceManager.isPlaying.
 * The matching row loops its Animatable2 icon by restarting it from onAnimationEnd, and every
 * other row stops its animation and hides the icon. Both isPlaying branches do the same work, so
 * the marking depends only on the position. Rows always inflate fmradio_card_radio_item.
 */
package com.vivo.agent.view.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.FontsUtils;
import com.vivo.agent.model.carddata.FMRadioCardData;
import com.vivo.agent.service.FmRadioManager;
import com.vivo.agent.service.MusicServiceManager;
import com.vivo.agent.util.LogUtils2;

import java.util.List;

public class FMRadioCardItemAdapter extends BaseAdapter {
    private final String TAG = "FMRadioCardItemAdapter";

    private Context context;
    private List<FMRadioCardData.FMRadioItem> items;

    /**
     * The raw List is stored as given; getView casts each element to FMRadioItem, so the list must
     * hold only that type.
     */
    public FMRadioCardItemAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        LogUtils2.debug(TAG, " list: " + items);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position or a null list gives null instead of throwing, and getView then
        // leaves the name text as it was.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtils2.debug(TAG, "in getView: " + MusicServiceManager.getInstance().isPlaying());
        ViewHolder viewHolder;
        if (convertView == null) {
            // Rows are inflated without a parent, from a fixed layout rather than one passed in.
            convertView = LayoutInflater.from(context).inflate(R.layout.fmradio_card_radio_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.radio_name);
            viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.play_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FMRadioCardData.FMRadioItem item = (FMRadioCardData.FMRadioItem) getItem(position);
        if (item != null) {
            viewHolder.nameView.setText(item.getTitle());
        }
        // The font weight is applied on every bind, so recycled rows on tablets keep it.
        if (DeviceUtils.isTablet()) {
            FontsUtils.applyFontWeight60(viewHolder.nameView);
        }
        // Both branches of this check run the same steps, so a row's state depends only on whether
        // its position equals the current play position.
        if (MusicServiceManager.getInstance().isPlaying()) {
            if (FmRadioManager.getInstance().getCurPlayPosition() == position) {
                if (viewHolder.playIcon.getDrawable() instanceof Animatable2) {
                    Animatable2 animatable = (Animatable2) viewHolder.playIcon.getDrawable();
                    // Old callbacks are cleared before registering a new one, so repeated binds of
                    // a recycled row don't stack several restart callbacks on one drawable.
                    animatable.clearAnimationCallbacks();
                    animatable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                        @Override
                        public void onAnimationEnd(Drawable drawable) {
                            super.onAnimationEnd(drawable);
                            // Restarting when the animation ends loops it until a later bind
                            // clears this callback and stops it.
                            animatable.start();
                        }
                    });
                    animatable.start();
                }
                viewHolder.playIcon.setVisibility(View.VISIBLE);
                viewHolder.nameView.setTextColor(context.getColor(R.color.os_11_common_blue));
            } else {
                // The callback is cleared before stopping, so the restart callback cannot fire
                // after this stop.
                if (viewHolder.playIcon.getDrawable() instanceof Animatable2) {
                    ((Animatable2) viewHolder.playIcon.getDrawable()).clearAnimationCallbacks();
                    ((Animatable2) viewHolder.playIcon.getDrawable()).stop();
                }
                // INVISIBLE keeps the icon's space reserved, so the row layout does not shift when
                // the playing row changes.
                viewHolder.playIcon.setVisibility(View.INVISIBLE);
                viewHolder.nameView.setTextColor(context.getColor(R.color.radio_name_text_color));
            }
        } else {
            if (FmRadioManager.getInstance().getCurPlayPosition() == position) {
                if (viewHolder.playIcon.getDrawable() instanceof Animatable2) {
                    Animatable2 animatable = (Animatable2) viewHolder.playIcon.getDrawable();
                    animatable.clearAnimationCallbacks();
                    animatable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                        @Override
                        public void onAnimationEnd(Drawable drawable) {
                            super.onAnimationEnd(drawable);
                            animatable.start();
                        }
                    });
                    animatable.start();
                }
                viewHolder.playIcon.setVisibility(View.VISIBLE);
                viewHolder.nameView.setTextColor(context.getColor(R.color.os_11_common_blue));
            } else {
                if (viewHolder.playIcon.getDrawable() instanceof Animatable2) {
                    ((Animatable2) viewHolder.playIcon.getDrawable()).clearAnimationCallbacks();
                    ((Animatable2) viewHolder.playIcon.getDrawable()).stop();
                }
                viewHolder.playIcon.setVisibility(View.INVISIBLE);
                viewHolder.nameView.setTextColor(context.getColor(R.color.radio_name_text_color));
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        ImageView playIcon;
    }
}
