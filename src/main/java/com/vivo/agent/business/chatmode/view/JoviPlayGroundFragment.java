/*
 * Shows a bottom-sheet dialog with two tabs, games and skills. Each tab is a
 * PlayGroundCommonFragment page inside a ViewPager2, and a ScrollTabLayout is bound to the pager.
 * onCreateView builds the pages and then the views, and leaves the sheet setup for the dialog's
 * show listener. Once set up, the sheet snaps back to collapsed whenever it is dragged. Selecting
 * a page reports a card view, and returning from a stopped state reports the current tab again
 * with source "7".
 */
package com.vivo.agent.business.chatmode.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.vivo.agent.R;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.business.allskill.view.ScrollTabLayout;
import com.vivo.agent.business.chatmode.ChatModeReporter;
import com.vivo.agent.business.chatmode.adapter.JoviPlayGroundAdapter;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;

public class JoviPlayGroundFragment extends BottomSheetDialogFragment implements View.OnClickListener {


    /**
     * Index 0 is type 1 (games) and index 1 is type 2 (skills). This order must match the tab
     * labels in initViews and the position-to-name mapping in onPageSelected and currentTabName.
     */
    private ArrayList<Fragment> pages;

    private ViewPager2 viewPager;

    private BottomSheetBehavior<View> bottomSheetBehavior;

    /**
     * Every drag is turned straight back into the collapsed state, so the user cannot drag the
     * sheet open or closed. Because the peek height is set to the sheet's full height, collapsed
     * shows the whole sheet.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // do nothing
        }
    };

    /**
     * Set by onStop. Cleared by onStart after it reports, or by onDestroyView, so only a return
     * from the background reports again.
     */
    private boolean wasStopped = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_jovi_playground, container, false);
        // Must come before initViews, because the pager adapter is built from the pages list.
        initPages();
        initViews(rootView);
        if (getDialog() != null) {
            // The sheet container only exists once the dialog is showing, so the behavior,
            // callback and peek height are set in the show listener rather than here.
            getDialog().setOnShowListener(
                    (dialog) -> setupBottomSheet(rootView, dialog));
        }
        SpecialStateBaseUtil.forbidNightMode(rootView);
        return rootView;
    }

    /**
     * 初始化bottomsheet
     */
    private void setupBottomSheet(View view, DialogInterface dialog) {
        FrameLayout design_bottom_sheet = ((BottomSheetDialog) dialog)
                .findViewById(R.id.design_bottom_sheet);
        assert design_bottom_sheet != null;
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout)design_bottom_sheet.getParent();
        bottomSheetBehavior = BottomSheetBehavior.from(design_bottom_sheet);
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);

        // Uses the sheet's height at show time. If the sheet grows later, the collapsed state no
        // longer shows all of it.
        bottomSheetBehavior.setPeekHeight(design_bottom_sheet.getHeight());

        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);

        // Asks the view above the coordinator for a new layout pass, so the new peek height and
        // the transparent background are applied.
        coordinatorLayout.getParent().requestLayout();
    }

    /**
     * 初始化Fragment的数据
     */
    private void initPages() {
        pages = new ArrayList<>();
        pages.add(PlayGroundCommonFragment.newInstance(1));
        pages.add(PlayGroundCommonFragment.newInstance(2));
    }

    /**
     * 初始化各种View
     */
    private void initViews(View view) {
        ImageView close = view.findViewById(R.id.iv_jovi_playground_close);
        ScrollTabLayout status = view.findViewById(R.id.tl_play_ground);
        viewPager = view.findViewById(R.id.vp_play_ground);
        // The labels are added in page order, game then skill, so tab i names page i.
        status.setDataLists(new ArrayList<String>() {{
            add(getString(R.string.playground_game_module));
            add(getString(R.string.playground_skill_module));
        }});
        JoviPlayGroundAdapter fragmentAdapter = new JoviPlayGroundAdapter(getChildFragmentManager(), getLifecycle(), pages);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                LogUtils2.debug("PlayGroundFragment", "onPageSelected=" + position);
                // Position 0 maps to "chat_game" and every other position maps to "chat_skill".
                // This is the same mapping currentTabName uses.
                String cardType = position == 0 ? "chat_game" : "chat_skill";
                ChatModeReporter.reportGameCard(cardType, ChatModeReporter.getSourceType());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        status.setViewPager(viewPager);
        // The pager keeps no saved state, so a recreated view is rebuilt from the fresh pages list
        // instead of restoring old page state.
        viewPager.setSaveEnabled(false);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_jovi_playground_close) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils2.info("PlayGroundFragment", "onStart");
        // Nothing is reported on the first start. Example: the user leaves the app, so onStop sets
        // the flag; on return, onStart reports the current tab with "7" and clears the flag.
        if (wasStopped) {
            ChatModeReporter.reportGameCard(currentTabName(), "7");
            wasStopped = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils2.info("PlayGroundFragment", "onStop");
        if (!wasStopped) {
            wasStopped = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils2.info("PlayGroundFragment", "onDestroyView");
        // Cleared so that the first onStart of a new view does not count as a return.
        wasStopped = false;
    }

    private String currentTabName() {
        // Before onCreateView has run there is no pager, and the game tab is assumed.
        if (viewPager == null) {
            return "chat_game";
        }
        if (viewPager.getCurrentItem() == 0) {
            return "chat_game";
        }
        return "chat_skill";
    }
}
