/*
 * Shows a numbered list of phone numbers to choose from. Each row's main and sub text depend on
 * the scene, and the text colors and maximum height depend on displayStyle and the system font
 * level. The constructor calls SpecialStateBaseUtil.refreshLockScreenState before any row is
 * bound, and getView then reads isLockScreen to decide whether to show the hidden form of a
 * number. buildDescription builds the sub-text from the entry's tag and location.
 */
package com.vivo.agent.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vivo.agent.R;
import com.vivo.agent.base.util.FontSizeUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.intentparser.message.PhoneInfo;
import com.vivo.agent.util.LogUtils2;

import java.util.List;

public class PhoneInfoChooseAdapter extends ArrayAdapter<PhoneInfo> {
    private final String logTag = "PhoneInfoChooseAdapter";
    private Context context;
    private int layoutResId;
    /**
     * Only "phone.phone_call" changes the row text; any other value, including null, takes the
     * number-first layout.
     */
    private String scene;
    /**
     * 0, 1 and 2 select colour sets in getView; 2 also skips the larger max height used for big
     * fonts.
     */
    private int displayStyle;

    public PhoneInfoChooseAdapter(Context context, int resource, List<PhoneInfo> data, String scene, int displayStyle) {
        super(context, resource, data);
        this.context = context;
        this.layoutResId = resource;
        this.scene = scene;
        this.displayStyle = displayStyle;
        SpecialStateBaseUtil.refreshLockScreenState(context);//确定是否锁屏
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhoneInfo info = getItem(position);
        PhoneInfoViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            viewHolder = new PhoneInfoViewHolder();
            viewHolder.orderView = (TextView) convertView.findViewById(R.id.item_order);
            viewHolder.mainContentView = (TextView) convertView.findViewById(R.id.item_main_content);
            viewHolder.subContentView = (TextView) convertView.findViewById(R.id.item_sub_content);
            viewHolder.parentLayout = (ConstraintLayout) convertView.findViewById(R.id.parent);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PhoneInfoViewHolder) convertView.getTag();
        }
        // selectPos is read from each item and compared with that item's own position; a match
        // hides the order label.
        if (info.getSelectPos() == position) {
            viewHolder.orderView.setVisibility(View.GONE);
            LogUtils2.error(logTag,"PhoneInfoChooseAdapter set select position " + position);
        } else {
            viewHolder.orderView.setVisibility(View.VISIBLE);
        }
        // Position 0 reads "1. ". The text is set even when the label is hidden, so the label is
        // correct if it is shown again.
        viewHolder.orderView.setText((position + 1) + "" + ". ");
        // Only the exact string "1" counts as encrypted.
        boolean isEncrypt = "1".equals(info.getEncrypt());
        // The hidden form of the number is used when the screen is locked or the entry is
        // encrypted; otherwise the full number is shown.
        String number = SpecialStateBaseUtil.isLockScreen() || isEncrypt ? info.getHiddenPhoneNum() : info.getPhoneNum();
        // In the call scene the name leads and the sub-line is the number, a space, then the
        // description; other scenes lead with the number.
        if ("phone.phone_call".equals(scene)) {
            viewHolder.mainContentView.setText(info.getName());
            viewHolder.subContentView.setText(String.format("%s %s", number, buildDescription(info)));
        } else {
            viewHolder.mainContentView.setText(number);
            viewHolder.subContentView.setText(buildDescription(info));
        }
        // Font levels above 5 get the larger height, unless the style is 2.
        if (FontSizeUtils.getSysFontLevel(context) > 5 && displayStyle != 2) {
            viewHolder.parentLayout.setMaxHeight(context.getResources().getDimensionPixelSize(R.dimen.contacts_item_max_height_max_font));
        } else {
            viewHolder.parentLayout.setMaxHeight(context.getResources().getDimensionPixelSize(R.dimen.contacts_item_max_height));
        }
        // Values other than 0, 1 and 2 leave the layout's own colours; only style 1 also replaces
        // the row background with a selector.
        switch (displayStyle) {
            case 2:
                viewHolder.orderView.setTextColor(context.getColor(R.color.view_contact_flip_outside_order));
                viewHolder.mainContentView.setTextColor(context.getColor(R.color.view_contact_flip_outside_content));
                viewHolder.subContentView.setTextColor(context.getColor(R.color.view_contact_flip_outside_subcontent));
                break;
            case 0:
                viewHolder.orderView.setTextColor(context.getColor(R.color.view_contact_float_order));
                viewHolder.mainContentView.setTextColor(context.getColor(R.color.view_contact_float_content));
                viewHolder.subContentView.setTextColor(context.getColor(R.color.view_contact_float_subcontent));
                break;
            case 1:
                viewHolder.orderView.setTextColor(context.getColor(R.color.card_sub_title_color));
                viewHolder.mainContentView.setTextColor(context.getColor(R.color.card_big_title_color));
                viewHolder.subContentView.setTextColor(context.getColor(R.color.float_card_sub_title));
                viewHolder.parentLayout.setBackground(context.getDrawable(R.drawable.selector_full_phone_list_item));
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Returns an empty string for a null entry. Otherwise the tag followed by the day_to_day
     * string comes first (skipped when the tag is null), then the location. A location equal to
     * the unknown string is swapped for unknown_location. For example, a null tag with an unknown
     * location yields only the unknown_location text.
     */
    public String buildDescription(PhoneInfo phoneInfo) {
        String desc = new String();
        if (phoneInfo != null) {
            if (phoneInfo.getTag() != null) {
                desc = phoneInfo.getTag() + context.getResources().getString(R.string.day_to_day);
            }
            if (phoneInfo.getLocation() != null) {
                if (!context.getResources().getString(R.string.unknown).equals(phoneInfo.getLocation())) {
                    desc = desc + phoneInfo.getLocation();
                } else {
                    desc = desc + context.getResources().getString(R.string.unknown_location);
                }
            }
        }
        return desc;
    }

    class PhoneInfoViewHolder {
        TextView orderView;
        TextView mainContentView;
        TextView subContentView;
        ConstraintLayout parentLayout;
    }

}
