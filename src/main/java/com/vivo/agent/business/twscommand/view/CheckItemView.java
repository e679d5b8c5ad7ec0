/*
 * A full-width row that inflates item_earphone_quick_command into itself and shows a
 * CheckableContentBean as text plus a radio button. The button is checked when the bean's state
 * matches its checked value. The getters look up each child view on first use and cache it.
 */
package com.vivo.agent.business.twscommand.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vivo.agent.R;
import com.vivo.agent.base.model.bean.CheckableContentBean;
import com.vivo.agent.base.util.RomVersionUtil;

public class CheckItemView extends ConstraintLayout {

    private RadioButton checkIcon;
    private ImageView detailIcon;
    private TextView contentView;

    public CheckItemView(Context context) {
        this(context, null);
    }

    public CheckItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the layout's views directly to this view. The
        // layout params give it full width and content height.
        View.inflate(context, R.layout.item_earphone_quick_command, this);
        setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        ));
        // On ROMs that RomVersionUtil reports as below 12, the radio button gets
        // selector_radio_button as its drawable; newer ROMs keep the drawable from the layout.
        if (!RomVersionUtil.isRomAtLeast12()) {
            getCheckIconView().setButtonDrawable(R.drawable.selector_radio_button);
        }
    }

    public RadioButton getCheckIconView() {
        if (null == checkIcon) {
            checkIcon = findViewById(R.id.command_checked_icon);
        }
        return checkIcon;
    }

    public void setContent(CheckableContentBean bean) {
        if (bean == null) {
            return;
        }
        String text = bean.getContent();
        String isChecked = bean.getIsChecked();

        //设置内容
        TextView commandContentView = getCommandContentView();
        // Null or empty text leaves the previous text in place, so a reused row can keep an older
        // bean's content.
        if (commandContentView != null && !TextUtils.isEmpty(text)) {
            commandContentView.setText(text);
        }

        RadioButton iconView = getCheckIconView();
        if (iconView != null) {
            // TextUtils.equals treats two nulls as equal. Example: state "checked" with checked
            // value "checked" checks the button; state null with "checked" unchecks it; null with
            // null checks it.
            if (TextUtils.equals(isChecked, bean.getCheckedValue())) {
                iconView.setChecked(true);
            } else {
                iconView.setChecked(false);
            }

        }
    }

    public ImageView getDetailIconView() {
        if (null == detailIcon) {
            detailIcon = findViewById(R.id.command_detail_icon);
        }
        return detailIcon;
    }

    public TextView getCommandContentView() {
        if (null == contentView) {
            contentView = findViewById(R.id.command_content);
        }
        return contentView;
    }
}
