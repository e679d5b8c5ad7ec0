/*
 * A FragmentActivity base class that wraps each subclass layout in a shared frame with a title
 * bar. The title bar gets a back button that calls onBackPressed. When isTitleBarEnabled is true,
 * onCreate inflates the wrapper before super.onCreate, and each setContentView overload swaps the
 * subclass view into the wrapper's content frame. It also shows the title divider once a scrolling
 * first child has moved past 70dp. When the title bar is disabled, the layout is set directly and
 * a title view is looked up inside it, and every title helper does nothing if none is found.
 */
package com.vivo.agent.view.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;

import com.android.internal.widget.RecyclerView;
import com.base.app.OnTitleClickListener;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.FontSizeUtils;
import com.vivo.common.BbkTitleView;

public abstract class VigourFragmentActivity extends FragmentActivity implements OnTitleClickListener {
    private FrameLayout contentContainer;
    private BbkTitleView titleView;
    private LayoutInflater layoutInflater;

    /**
     * Subclasses override this to return false to skip the wrapper layout, which sends every
     * setContentView call to the plain framework path.
     */
    public boolean isTitleBarEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isTitleBarEnabled()) {
            // Requesting the window feature must come before any content is set, so the wrapper is
            // inflated and installed here ahead of super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            layoutInflater = LayoutInflater.from(this);
            ViewGroup rootView = (ViewGroup) layoutInflater.inflate(R.layout.activity_vigour_layout, null);
            // Calls the superclass setContentView directly so the wrapper is not routed through
            // this class's override, where contentContainer is still null.
            super.setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            bindViews(rootView);
        }
        super.onCreate(savedInstanceState);
    }

    private void bindViews(View root) {
        // The wrapper's own android.R.id.content frame becomes the container that the
        // setContentView overrides fill.
        contentContainer = root.findViewById(android.R.id.content);
        BbkTitleView titleView = root.findViewById(R.id.bbk_titleview);
        initTitleView(titleView);
    }

    private void initTitleView(BbkTitleView bbkTitleView) {
        titleView = bbkTitleView;
        showLeftButton();
        setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        setLeftButtonClickListener(this::onBackClicked);
        FontSizeUtils.setTitleViewFontScaleLevel(titleView, true, 6);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // With a wrapper, the old child is removed first so the frame only ever holds one content
        // view, and setupScrollDivider reads that child at index 0.
        if (isTitleBarEnabled() && contentContainer != null) {
            contentContainer.removeAllViews();
            contentContainer.addView(view, params);
            setupScrollDivider();
        } else {
            super.setContentView(view, params);
            // Without a wrapper, a title view is wired up only if the subclass layout itself
            // contains a BbkTitleView with this id.
            View t = findViewById(R.id.bbk_titleview);
            if (t instanceof BbkTitleView) {
                initTitleView((BbkTitleView) t);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (isTitleBarEnabled() && contentContainer != null) {
            contentContainer.removeAllViews();
            // Inflates straight into the container, so the root of the layout becomes child 0.
            layoutInflater.inflate(layoutResID, contentContainer);
            setupScrollDivider();
        } else {
            super.setContentView(layoutResID);
            View t = findViewById(R.id.bbk_titleview);
            if (t instanceof BbkTitleView) {
                initTitleView((BbkTitleView) t);
            }
        }
    }

    @Override
    public void setContentView(View view) {
        if (isTitleBarEnabled() && contentContainer != null) {
            contentContainer.removeAllViews();
            contentContainer.addView(view);
            setupScrollDivider();
        } else {
            super.setContentView(view);
            View t = findViewById(R.id.bbk_titleview);
            if (t instanceof BbkTitleView) {
                initTitleView((BbkTitleView) t);
            }
        }
    }

    private void setupScrollDivider() {
        // Only the first child is checked; a scrolling view nested deeper does not drive the
        // divider.
        View contentView = contentContainer.getChildAt(0);
        if (contentView instanceof ScrollView || contentView instanceof ListView || contentView instanceof RecyclerView) {
            contentView.setOnScrollChangeListener(this::onContentScrolled);
        }
    }

    private void onContentScrolled(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (titleView != null) {
            // For ScrollView and RecyclerView the reported scrollY is used as it is, while
            // ListView goes through the estimate below.
            int offset = scrollY;
            if (v instanceof ListView) {
                offset = listScrollOffset((ListView) v);
            }
            // The divider shows once the offset is more than 70dp and hides again when scrolled
            // back within that distance.
            titleView.showDivider(offset > DensityUtils.dpToPx(AgentApplication.getContext(), 70.0F));
        }
    }

    /**
     * Estimates the scroll distance by assuming every row has the height of the first visible one;
     * for example, position 3, height 100, top padding 0 and top -20 give 3*100 + 0 - (-20) = 320.
     * An empty list returns 0.
     */
    private static int listScrollOffset(ListView listView) {
        View first = listView.getChildAt(0);
        if (first == null) {
            return 0;
        }
        return listView.getFirstVisiblePosition() * first.getHeight() + listView.getPaddingTop() - first.getTop();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sets the title bar text as well as the window title; when there is no title view, only
        // the window title changes.
        setCenterText(title);
        super.setTitle(title);
    }

    public BbkTitleView getTitleView() {
        return titleView;
    }

    public Button getLeftButton() {
        // Returns null when no title view was found, so callers must check before using the
        // result.
        return titleView == null ? null : titleView.getLeftButton();
    }

    public Button getRightButton() {
        return titleView == null ? null : titleView.getRightButton();
    }

    public void setRightButtonText(CharSequence text) {
        if (titleView != null) {
            titleView.setRightButtonText(text);
        }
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

    public void showRightButton() {
        if (titleView != null) {
            titleView.showRightButton();
        }
    }

    public void hideLeftButton() {
        if (titleView != null) {
            titleView.hideLeftButton();
        }
    }

    public void setCenterText(CharSequence text) {
        if (titleView != null) {
            titleView.setCenterText(text);
        }
    }

    public void setTitleClickListener(View.OnClickListener listener) {
        if (titleView != null) {
            titleView.setOnTitleClickListener(listener);
        }
    }

    @Override
    public void setOnTitleClickListener(View view) {
        if (titleView != null) {
            titleView.setOnTitleClickListener(view);
        }
    }
}
