package com.vivo.agent.view.custom;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.model.bean.AccountBean;
import com.vivo.agent.base.touch.ViewListenerHolder;
import com.vivo.agent.base.util.AccountUtils;
import com.vivo.agent.base.util.ImageLoader;

/**
 * Settings row of the signed-in account: avatar and nick name. Clicks on either go to the
 * listener set with setOnItemClickListener. updateAccount rereads the account.
 */
public class MineAccountPreference extends Preference {
    private ViewListenerHolder.RightTextClickListener itemClickListener;
    private View rootView;
    private TextView nickNameView;
    private ImageView avatarView;
    private boolean focused = false;

    public MineAccountPreference(Context context) {
        super(context);
    }

    public MineAccountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MineAccountPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout root = new LinearLayout(getContext());
        root.setId(R.id.mine_account);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        float dp = getContext().getResources().getDisplayMetrics().density;
        root.setMinimumHeight((int) (72 * dp));
        root.setPadding((int) (16 * dp), 0, (int) (16 * dp), 0);
        ImageView avatar = new ImageView(getContext());
        avatar.setId(R.id.mine_account_avatar);
        avatar.setImageResource(R.drawable.ic_mine_account);
        root.addView(avatar, new LinearLayout.LayoutParams((int) (40 * dp), (int) (40 * dp)));
        TextView nickName = new TextView(getContext());
        nickName.setId(R.id.mine_account_nick_name);
        nickName.setPadding((int) (16 * dp), 0, 0, 0);
        root.addView(nickName);
        return root;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        rootView = view;
        nickNameView = view.findViewById(R.id.mine_account_nick_name);
        avatarView = view.findViewById(R.id.mine_account_avatar);
        View.OnClickListener click = v -> {
            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        };
        avatarView.setOnClickListener(click);
        nickNameView.setOnClickListener(click);
        showAccount();
        setFocused(focused);
    }

    public void setOnItemClickListener(ViewListenerHolder.RightTextClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The value is stored so onBindView can restore it on a fresh view.
     */
    public void setFocused(boolean focused) {
        this.focused = focused;
        if (rootView != null) {
            rootView.setBackgroundColor(getContext().getColor(
                    focused ? R.color.settings_focus : R.color.color_white));
        }
    }

    public void updateAccount() {
        showAccount();
    }

    private void showAccount() {
        if (nickNameView == null) {
            return;
        }
        AccountBean account = AccountUtils.accountInfo;
        if (account != null && !TextUtils.isEmpty(account.getName())) {
            nickNameView.setText(account.getName());
            ImageLoader.getInstance().loadCircleBorder(getContext(), account.getAvatar(), avatarView,
                    R.drawable.ic_mine_account);
        } else {
            nickNameView.setText(getTitle());
            avatarView.setImageResource(R.drawable.ic_mine_account);
        }
    }
}
