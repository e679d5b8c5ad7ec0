/*
 * Shows contacts to choose from: each row has a 1-based order number, the contact name and a phone
 * summary, colored by the style passed in. The constructor refreshes SpecialStateBaseUtil's
 * lock-screen state. getPhoneSummary later reads that state through isLockScreen to choose between
 * the full and the hidden number. getView rebuilds the summary on every bind and sets the colors
 * and the maximum row height each time, so recycled rows take the current item's values.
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
import com.vivo.agent.intentparser.message.Contact;
import com.vivo.agent.intentparser.message.PhoneInfo;

import java.util.List;

public class ContactsChooseAdapter extends ArrayAdapter<Contact> {
    private final String TAG = "ContactsChooseAdapter";

    private Context context;
    private int layoutRes;
    /**
     * Styles 0, 1 and 2 pick a color set in getView; other values keep the layout's colors. Style
     * 2 also keeps the normal maximum height at large font levels.
     */
    private int style;

    public ContactsChooseAdapter(Context context, int layoutRes, List<Contact> items, int style) {
        super(context, layoutRes, items);
        this.context = context;
        this.layoutRes = layoutRes;
        this.style = style;

        // Done before any row is bound, so the first summary sees a current lock-screen state.
        SpecialStateBaseUtil.refreshLockScreenState(context);
    }

    // 生成联系人号码及归属地摘要
    private String getPhoneSummary(Contact item) {
        String summary = new String();
        if (item == null) {
            return summary;
        }
        // More than one number collapses to the multiple_phone string, with no number and no
        // location.
        if (item.getPhoneInfoList() != null && item.getPhoneInfoList().size() > 1) {
            summary = context.getResources().getString(R.string.multiple_phone);
        } else if (item.getPhoneInfoList() != null && !item.getPhoneInfoList().isEmpty()) {
            PhoneInfo phoneInfo = item.getPhoneInfoList().get(0);
            // With exactly one number, nothing is shown unless the encrypt flag is non-null; when
            // it is, the number part and the location part are each added only if present.
            if (phoneInfo.getEncrypt() != null) {
                if (phoneInfo.getPhoneNum() != null) {
                    // Only the exact string "1" counts as encrypted. The full number shows only
                    // when the flag is not "1" and the screen is unlocked: with encrypt "0" on an
                    // unlocked screen, number "123" gives "123 " followed by the location, while
                    // "1" or a locked screen gives getHiddenPhoneNum().
                    boolean encrypt = "1".equals(phoneInfo.getEncrypt());
                    if (!SpecialStateBaseUtil.isLockScreen() && !encrypt) {
                        // The trailing space separates the number from the location appended
                        // below; the hidden form gets none.
                        summary = phoneInfo.getPhoneNum() + " ";
                    } else {
                        summary = phoneInfo.getHiddenPhoneNum();
                    }
                }
                if (phoneInfo.getLocation() != null) {
                    // A location equal to the localized unknown string is replaced by the
                    // unknown_location text.
                    if (!context.getResources().getString(R.string.unknown).equals(phoneInfo.getLocation())) {
                        summary = summary + phoneInfo.getLocation();
                    } else {
                        summary = summary + context.getResources().getString(R.string.unknown_location);
                    }
                }
            }
        }
        return summary;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        Contact item = getItem(pos);

        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.orderView = view.findViewById(R.id.item_order);
            viewHolder.nameView = view.findViewById(R.id.item_main_content);
            viewHolder.subView = view.findViewById(R.id.item_sub_content);
            viewHolder.parentLayout = view.findViewById(R.id.parent);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Addition runs left to right, so pos + 1 is computed as an int first; position 0 shows
        // "1. ".
        viewHolder.orderView.setText(String.valueOf(pos + 1 + ". "));
        viewHolder.nameView.setText(item.getName());
        viewHolder.subView.setText(getPhoneSummary(item));
        // Colors are set on every bind because a recycled row may come from a row that was bound
        // with different colors.
        switch (style) {
            case 0:
                viewHolder.orderView.setTextColor(context.getColor(R.color.view_contact_float_order));
                viewHolder.nameView.setTextColor(context.getColor(R.color.view_contact_float_content));
                viewHolder.subView.setTextColor(context.getColor(R.color.view_contact_float_subcontent));
                break;
            case 1:
                viewHolder.orderView.setTextColor(context.getColor(R.color.card_sub_title_color));
                viewHolder.nameView.setTextColor(context.getColor(R.color.card_big_title_color));
                viewHolder.subView.setTextColor(context.getColor(R.color.float_card_sub_title));
                viewHolder.parentLayout.setBackground(context.getDrawable(R.drawable.selector_full_phone_list_item));
                break;
            case 2:
                viewHolder.orderView.setTextColor(context.getColor(R.color.view_contact_flip_outside_order));
                viewHolder.nameView.setTextColor(context.getColor(R.color.view_contact_flip_outside_content));
                viewHolder.subView.setTextColor(context.getColor(R.color.view_contact_flip_outside_subcontent));
                break;
            default:
                break;
        }
        // 系统字体较大且非外屏样式时使用更高的条目高度
        if (FontSizeUtils.getSysFontLevel(context) > 5 && style != 2) {
            // Font levels of 6 and above count as large; both branches set the height, so a
            // recycled row never keeps the other value.
            viewHolder.parentLayout.setMaxHeight(context.getResources().getDimensionPixelSize(R.dimen.contacts_item_max_height_max_font));
        } else {
            viewHolder.parentLayout.setMaxHeight(context.getResources().getDimensionPixelSize(R.dimen.contacts_item_max_height));
        }
        return view;
    }

    class ViewHolder {
        TextView orderView;
        TextView nameView;
        TextView subView;
        ConstraintLayout parentLayout;
    }
}
