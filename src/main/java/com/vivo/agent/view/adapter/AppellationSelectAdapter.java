/*
 * Lists appellation choices, and each row shows an order label and a single text. The constructor
 * reads tablet-only sizes into maxHeight, textSize and topPadding; on other devices these stay 0,
 * and getView takes 0 to mean the layout's own value is kept. Each newly inflated row reuses a
 * shared item layout and hides that layout's main, sub and divider views, so only the order view
 * and the single-content view appear.
 */
package com.vivo.agent.view.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.model.carddata.AppellationSelectCardData;
import com.vivo.agent.util.LogUtils2;

import java.util.List;

public class AppellationSelectAdapter extends BaseAdapter {
    private Context context;
    private List<AppellationSelectCardData.AppellationItem> items;
    private int layoutRes;
    private int maxHeight;
    private int textSize;
    private int topPadding;

    public AppellationSelectAdapter(Context context, int layoutRes, List<AppellationSelectCardData.AppellationItem> list) {
        this.context = context;
        this.items = list;
        this.layoutRes = layoutRes;
        // Only tablets set these three fields; topPadding becomes 1 dp in pixels.
        if (DeviceUtils.isTablet()) {
            maxHeight = context.getResources().getDimensionPixelSize(R.dimen.float_appellation_item_max_height);
            textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_middle_large);
            topPadding = DensityUtils.dpToPx(context, 1.0F);
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        AppellationSelectCardData.AppellationItem appellationItem = (AppellationSelectCardData.AppellationItem) getItem(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent; the root of layoutRes must be a ConstraintLayout for this
            // cast and the later setMaxHeight to work.
            ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(context).inflate(layoutRes, null);
            view = layout;
            if (maxHeight != 0) {
                layout.setMaxHeight(maxHeight);
            }
            viewHolder.orderView = (TextView) view.findViewById(R.id.item_order);
            // The holder keeps the single-text view, which is forced visible below while the
            // two-column views are hidden.
            viewHolder.contentView = (TextView) view.findViewById(R.id.item_only_main_content);
            if (textSize != 0) {
                viewHolder.orderView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                viewHolder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            viewHolder.contentView.setVisibility(View.VISIBLE);
            TextView mainView = (TextView) view.findViewById(R.id.item_main_content);
            TextView subView = (TextView) view.findViewById(R.id.item_sub_content);
            View verticalDividerView = view.findViewById(R.id.item_vertical_divider);
            mainView.setVisibility(View.GONE);
            subView.setVisibility(View.GONE);
            verticalDividerView.setVisibility(View.GONE);
            // Only the divider lookup accepts a null result; the main, sub and vertical divider
            // views above are used without a check.
            View dividerView = view.findViewById(R.id.item_divider);
            if (dividerView != null) {
                dividerView.setVisibility(View.GONE);
            }
            // On tablets the row drops its background and its font padding, and it takes
            // topPadding as its top padding while keeping the layout's left, right and bottom
            // padding.
            if (DeviceUtils.isTablet()) {
                view.setBackground(null);
                viewHolder.orderView.setIncludeFontPadding(false);
                viewHolder.contentView.setIncludeFontPadding(false);
                view.setPadding(view.getPaddingLeft(), topPadding, view.getPaddingRight(), view.getPaddingBottom());
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // A null item is only logged, so a recycled row keeps the texts it showed last.
        if (appellationItem != null) {
            viewHolder.orderView.setText(appellationItem.getOrder());
            viewHolder.contentView.setText(appellationItem.getAppellation());
        } else {
            LogUtils2.info("AppellationSelectAdapter", "bean is null !");
        }
        return view;
    }

    private class ViewHolder {
        TextView contentView;
        TextView orderView;
    }
}
