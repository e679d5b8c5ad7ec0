/*
 * A FragmentActivity base class that draws the layout edge to edge behind the status and
 * navigation bars with light system bars. After each setContentView call, it finds the layout's
 * BbkTitleView and adds a top margin equal to the status bar height so the bar sits below the
 * status bar. It then gives the title view a back button that calls onBackPressed. The title
 * helpers do nothing until a layout containing that view has been set, so setTitle called earlier
 * changes only the window title.
 */
package com.vivo.agent.view.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.base.app.OnTitleClickListener;
import com.vivo.agent.R;
import com.vivo.agent.base.util.FontSizeUtils;
import com.vivo.agent.base.util.VigourThemeUtil;
import com.vivo.common.BbkTitleView;

public class VigourFullScreenActivity extends FragmentActivity implements OnTitleClickListener {
    private BbkTitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // LAYOUT_FULLSCREEN lets content extend under the status bar, which is why initTitleBar
        // adds a top margin to the title view.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initTitleBar();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initTitleBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initTitleBar();
    }

    @Override
    public void setTitle(CharSequence title) {
        setCenterText(title);
        super.setTitle(title);
    }

    private void initTitleBar() {
        // The lookup runs again on every setContentView, so the field always points at the title
        // view in the current layout, or at null.
        titleView = findViewById(R.id.bbk_titleview);
        if (titleView != null) {
            // The cast requires the title view's parent to supply MarginLayoutParams; the margin
            // is set, not added, so calling this repeatedly never stacks it.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            params.topMargin = VigourThemeUtil.getStatusBarHeight(this);
            titleView.setLayoutParams(params);
        }
        showLeftButton();
        setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        setLeftButtonClickListener(this::onBackClicked);
        FontSizeUtils.setTitleViewFontScaleLevel(titleView, true, 6);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    public void setLeftButtonIcon(int iconId) {
        if (titleView != null) {
            titleView.setLeftButtonIcon(iconId);
        }
    }

    public void setLeftButtonClickListener(View.OnClickListener listener) {
        if (titleView != null) {
            titleView.setLeftButtonClickListener(listener);
        }
    }

    public void showLeftButton() {
        if (titleView != null) {
            titleView.showLeftButton();
        }
    }

    public void setCenterText(CharSequence title) {
        if (titleView != null) {
            titleView.setCenterText(title);
        }
    }

    @Override
    public void setOnTitleClickListener(View view) {
        if (titleView != null) {
            titleView.setOnTitleClickListener(view);
        }
    }
}
