/*
 * A full-width row that inflates item_text_center_view into itself and shows a SkillDetailBean's
 * display title in its centered text view.
 */
package com.vivo.agent.business.twscommand.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vivo.agent.R;
import com.vivo.agent.base.model.bean.SkillDetailBean;

public class ItemTextCenterView extends ConstraintLayout {

    private TextView textView;

    public ItemTextCenterView(Context context) {
        this(context, null);
    }

    public ItemTextCenterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemTextCenterView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.item_text_center_view, this);
        setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        ));
    }

    public TextView getTextCenterView() {
        if (textView != null) {
            return textView;
        }
        // When the field is unset, the view is looked up by id on this call and returned only if
        // it is a TextView, otherwise null, which setSkillBean checks.
        View view = findViewById(R.id.text_center);
        if (view instanceof TextView) {
            return (TextView) view;
        } else {
            return null;
        }
    }

    public void setSkillBean(SkillDetailBean skillBean) {
        if (skillBean == null) {
            return;
        }
        TextView textCenterView = getTextCenterView();
        String title = skillBean.getDisplayTitle();

        // A null bean, or a null or empty title, leaves the current text unchanged.
        if (textCenterView != null && !TextUtils.isEmpty(title)) {
            textCenterView.setText(title);
        }
    }
}
