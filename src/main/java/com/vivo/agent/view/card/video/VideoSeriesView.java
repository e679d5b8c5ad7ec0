/*
 * Builds an episode picker by inflating a layout and adding it as a child: setVarietyList fills up
 * to four title slots for a variety show, while updateTvView fills numbered slots over one or two
 * rows whose sizes depend on device checks and orientation. Each visible slot is wired to one of
 * two click listeners. These find the tapped TextView in the slot lists and report a 1-based
 * position plus its text to the SeriesClickListener stored by the latest setter call. The slot
 * lists, seriesCount and seriesNumber are state shared between the setters and those listeners.
 */
package com.vivo.agent.view.card.video;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.touch.ViewListenerHolder;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.model.bean.video.VideoDetailContentBean;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class VideoSeriesView extends LinearLayout {
    private final String TAG = "VideoSeriesView";
    //第一行剧集
    private List<TextView> firstLineViews = new ArrayList<>();
    private LinearLayout firstLineLayout;
    //第二行剧集
    private List<TextView> secondLineViews = new ArrayList<>();
    private LinearLayout secondLineLayout;
    //综艺
    private List<TextView> showViews = new ArrayList<>();;
    //剧集总个数
    private int seriesCount;
    //tv总级数
    private int seriesNumber;

    /**
     * Assigned by both setters before they wire any slot, so every click handler can call it.
     */
    private SeriesClickListener listener;

    public VideoSeriesView(Context context) {
        super(context);
    }

    public VideoSeriesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoSeriesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoSeriesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * An empty list returns before anything is shown, and the slot lookups below need the layout
     * to contain all four show slots.
     */
    public void setVarietyList(List<VideoDetailContentBean.Urls> urls, SeriesClickListener listener) {
        int videoCount = urls.size();
        if(videoCount <= 0){
            return;
        }
        setVisibility(VISIBLE);
        this.seriesCount = videoCount;
        this.listener = listener;
        View root = View.inflate(getContext(), R.layout.video_variety_series_view, null);
        if (DeviceUtils.isTablet()) {
            SpecialStateBaseUtil.forbidNightMode(root);
        }

        showViews.add((TextView) root.findViewById(R.id.series_show_1));
        showViews.add((TextView) root.findViewById(R.id.series_show_2));
        showViews.add((TextView) root.findViewById(R.id.series_show_3));
        showViews.add((TextView) root.findViewById(R.id.series_show_4));
        int index = 0;
        // With more than four items only three titles are placed, because slot four becomes the
        // "more" entry; otherwise up to four titles fit. Example: 6 urls give titles 1–3 plus
        // "more", while 3 urls fill slots 1–3 only.
        int addNum = 3;
        if(this.seriesCount <= 4) {
            addNum = 4;
            if(this.seriesCount == 4) {
                // With exactly four titles slot four shows a title, so only its vertical gravity
                // is set here, while the "more" branch centres it fully.
                showViews.get(3).setGravity(Gravity.CENTER_VERTICAL);
            }
        } else {
            //设置"更多"
            TextView textView = showViews.get(3);
            if (DeviceUtils.isTablet()) {
                SpecialStateBaseUtil.forbidNightMode(textView);
            }
            textView.setText(getResources().getString(R.string.hybrid_more));
            textView.setGravity(Gravity.CENTER);
            textView.setVisibility(VISIBLE);
            // "More" is wired here because the title loop stops before reaching slot four.
            new ViewListenerHolder(textView, showClickListener);
        }
        for(VideoDetailContentBean.Urls url : urls) {
            TextView textView = showViews.get(index);
            if (DeviceUtils.isTablet()) {
                SpecialStateBaseUtil.forbidNightMode(textView);
            }
            textView.setText(url.getTitle());
            textView.setVisibility(VISIBLE);
            new ViewListenerHolder(textView, showClickListener);
            index += 1;
            // Stopping at addNum keeps index inside the four collected slots and leaves any "more"
            // text in slot four untouched.
            if(index >= addNum) {
                break;
            }
        }
        addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    //电视剧
    public void updateTvView(int seriesNumber, SeriesClickListener listener) {
        LogUtils2.i(TAG, "updateTvView seriesNumber: " + seriesNumber);
        // One episode or fewer needs no picker, so the view is left unchanged.
        if (seriesNumber <= 1) {
            return;
        }
        setVisibility(VISIBLE);
        View root = View.inflate(getContext(), R.layout.video_tv_series_view, null);
        this.seriesNumber = seriesNumber;
        this.listener = listener;
        // Slots are collected only once; later calls reuse the TextViews found in the first
        // inflated root.
        if (firstLineViews.size() == 0) {
            initFirstLine(root);
        }
        //第一排能容纳的剧集数量
        int firstLineNumber = 6;
        // Example: when isProductMatch(0) holds in portrait the row takes 9 slots, 12 if
        // isProductMatch(2) also holds or the screen is landscape; otherwise 6.
        if (DeviceUtils.isProductMatch(0)) {
            firstLineNumber = 9;
            if (DeviceUtils.isProductMatch(2) || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                firstLineNumber = 12;
            }
        }
        //最后统一显示并绑定点击的第一排剧集数量
        int firstLineVisibleCount = seriesNumber;
        // A series longer than one row is split into leading numbers, an ellipsis and the last
        // numbers, with the cases below differing in whether a second row is used.
        if (seriesNumber > firstLineNumber) {
            if (DeviceUtils.isProductMatch(0)) {
                if (!DeviceUtils.isProductMatch(2)
                        && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    if (secondLineViews.size() == 0) {
                        initSecondLine(root);
                    }
                    //第二排剧集数量
                    int secondLineNumber = seriesNumber - firstLineNumber;
                    // On this portrait path row two holds at most 3 trailing episodes; everything
                    // else is squeezed into row one.
                    if (secondLineNumber > 3) {
                        secondLineNumber = 3;
                    }
                    // Example with 9 slots and 30 episodes: row two holds 3, so slots 1–5 show
                    // 1–5, slot 6 shows "...", slots 7–9 show 30-2-3=25, 26, 27, and row two shows
                    // 28–30. With 11 episodes slots show 1–9 and row two shows 10, 11.
                    for (int i = firstLineNumber; i > 0; i--) {
                        TextView textView = firstLineViews.get(i - 1);
                        textView.setVisibility(VISIBLE);
                        if (i < 6) {
                            textView.setText("" + i);
                        } else if (i == 6) {
                            // With at most 12 episodes nothing is skipped (1–9 here, the rest below),
                            // so slot 6 keeps its number instead of "...".
                            if (seriesNumber <= 12) {
                                textView.setText("" + i);
                            } else {
                                textView.setText("...");
                            }
                        } else {
                            // Counts back from the end: slot 9 shows seriesNumber minus the
                            // row-two count, and each slot to its left is one less.
                            textView.setText("" + (seriesNumber - (firstLineNumber - i) - secondLineNumber));
                        }
                        //只负责第一行的点击事件
                        new ViewListenerHolder(textView, seriesClickListener);
                    }
                    //补齐第二行
                    for (int i = secondLineNumber; i > 0; i--) {
                        TextView textView = secondLineViews.get(i - 1);
                        textView.setVisibility(VISIBLE);
                        textView.setText("" + (seriesNumber - (secondLineNumber - i)));
                        //只负责第二行的点击事件
                        new ViewListenerHolder(textView, seriesClickListener);
                    }
                    // Row one is fully used, so the final loop reveals and binds all of its slots
                    // again.
                    firstLineVisibleCount = firstLineNumber;
                } else {
                    // Single long row without a second line. Example with 12 slots and 20
                    // episodes: 1–5, then "...", then 20-(12-7)=15 up to 20.
                    for (int i = firstLineNumber; i > 0; i--) {
                        TextView textView = firstLineViews.get(i - 1);
                        textView.setVisibility(VISIBLE);
                        if (i < 6) {
                            textView.setText("" + i);
                        } else if (i == 6) {
                            textView.setText("...");
                        } else {
                            textView.setText("" + (seriesNumber - (firstLineNumber - i)));
                        }
                        //只负责第一行的点击事件
                        new ViewListenerHolder(textView, seriesClickListener);
                    }
                    //第一行已全部设置完成
                    firstLineVisibleCount = 0;
                }
            } else {
                if (secondLineViews.size() == 0) {
                    initSecondLine(root);
                }
                //第二排剧集数量
                int secondLineNumber = seriesNumber - firstLineNumber;
                // Capping at the row length means at most twice firstLineNumber episodes get their
                // own slot.
                if (secondLineNumber > firstLineNumber) {
                    secondLineNumber = firstLineNumber;
                }
                //补齐第二行
                for (int i = secondLineNumber; i > 0; i--) {
                    TextView textView = secondLineViews.get(i - 1);
                    textView.setVisibility(VISIBLE);
                    textView.setText("" + (seriesNumber - (secondLineNumber - i)));
                    //只负责第二行的点击事件
                    new ViewListenerHolder(textView, seriesClickListener);
                }
                if (seriesNumber > (firstLineNumber * 2)) {
                    secondLineViews.get(0).setText("...");
                }
                firstLineVisibleCount = firstLineNumber;
            }
        }
        //补齐第一行
        for (int i = 0; i < firstLineVisibleCount; i++) {
            TextView textView = firstLineViews.get(i);
            textView.setVisibility(VISIBLE);
            //只负责第一行的点击事件
            new ViewListenerHolder(textView, seriesClickListener);
        }
        addView(root);
    }

    /**
     * Collects first-line slots in display order; a click reports the episode number the slot
     * shows. Tablets get 9 slots, or 12 with isProductMatch(2) or landscape; other devices get 6.
     */
    private void initFirstLine(View root) {
        firstLineLayout = root.findViewById(R.id.first_line);
        firstLineLayout.setVisibility(VISIBLE);
        if (DeviceUtils.isTablet()) {
            SpecialStateBaseUtil.forbidNightMode(firstLineLayout);
        }
        firstLineViews.add((TextView) root.findViewById(R.id.series_1));
        firstLineViews.add((TextView) root.findViewById(R.id.series_2));
        firstLineViews.add((TextView) root.findViewById(R.id.series_3));
        firstLineViews.add((TextView) root.findViewById(R.id.series_4));
        firstLineViews.add((TextView) root.findViewById(R.id.series_5));
        firstLineViews.add((TextView) root.findViewById(R.id.series_6));
        if (DeviceUtils.isTablet()) {
            firstLineViews.add((TextView) root.findViewById(R.id.series_7));
            firstLineViews.add((TextView) root.findViewById(R.id.series_8));
            firstLineViews.add((TextView) root.findViewById(R.id.series_9));
            //需要显示12个
            if (DeviceUtils.isProductMatch(2) || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                firstLineViews.add((TextView) root.findViewById(R.id.series_10));
                firstLineViews.add((TextView) root.findViewById(R.id.series_11));
                firstLineViews.add((TextView) root.findViewById(R.id.series_12));
            }
        }
    }

    /**
     * Collects row-two slots in display order: 3 on tablets and 6 otherwise; updateTvView indexes
     * into this list with get(i - 1) up to its cap.
     */
    private void initSecondLine(View root) {
        secondLineLayout = root.findViewById(R.id.second_line);
        secondLineLayout.setVisibility(VISIBLE);
        if (DeviceUtils.isTablet()) {
            SpecialStateBaseUtil.forbidNightMode(secondLineLayout);
            secondLineViews.add((TextView) root.findViewById(R.id.series_13));
            secondLineViews.add((TextView) root.findViewById(R.id.series_14));
            secondLineViews.add((TextView) root.findViewById(R.id.series_15));
        } else {
            secondLineViews.add((TextView) root.findViewById(R.id.series_8));
            secondLineViews.add((TextView) root.findViewById(R.id.series_9));
            secondLineViews.add((TextView) root.findViewById(R.id.series_10));
            secondLineViews.add((TextView) root.findViewById(R.id.series_11));
            secondLineViews.add((TextView) root.findViewById(R.id.series_12));
            secondLineViews.add((TextView) root.findViewById(R.id.series_13));
        }
    }

    /**
     * Reports a 1-based position. First-line slots use the episode number they show; second-line slots are
     * mapped back to episode numbers once the series is longer than 12.
     */
    ViewListenerHolder.RightTextClickListener seriesClickListener = new ViewListenerHolder.RightTextClickListener() {
        @Override
        public void onClick(View view) {
            // index stays 0 if the view is in neither list, and then nothing is reported.
            int index = 0;
            int i = 0;
            //判断是第几个
            for (TextView view1 : firstLineViews) {
                i++;
                if (view == view1) {
                    index = i;
                    break;
                }
            }
            // Example: slot 7 showing "25" reports 25 rather than 7.
            if (index > 0) {
                CharSequence content = "";
                if (view != null) {
                    content = ((TextView) view).getText();
                }
                try {
                    index = Integer.parseInt(content.toString());
                } catch (NumberFormatException e) {
                    // "..." keeps its list position
                }
                // Only updateTvView attaches this handler, and it sets listener first.
                listener.onClick(index, content.toString());
                return;
            }
            //判断点击的的第几个，计数接着第一行继续
            for (TextView view1 : secondLineViews) {
                // i keeps counting from the first-line total, so on a 6-slot row the first row-two
                // slot has i = 7.
                i++;
                if (view == view1) {
                    // Up to 12 episodes row two continues straight after row one, so the running
                    // position equals the episode; e.g. 6 slots and 10 episodes: the second
                    // row-two slot reports 8.
                    if (seriesNumber <= 12) {
                        index = i;
                        break;
                    }
                    //第7个是"..."，默认为1
                    if (i == 7) {
                        index = 1;
                    } else {
                        // Example with 20 episodes on a 6-slot row: row-two slot 2 has i = 8 and
                        // reports 20 - 4 = 16, matching its text; on a 9-slot row with 30
                        // episodes, i = 10 gives 28.
                        index = seriesNumber - (12 - i);
                    }
                    break;
                }
            }
            if (index > 0) {
                CharSequence content = "";
                if (view != null) {
                    content = ((TextView) view).getText();
                }
                listener.onClick(index, content.toString());
            }
        }
    };

    /**
     * Maps a tapped show slot to its 1-based position in showViews, e.g. the third title reports
     * 3.
     */
    ViewListenerHolder.RightTextClickListener showClickListener = new ViewListenerHolder.RightTextClickListener() {
        @Override
        public void onClick(View view) {
            int index = 0;
            int i = 0;
            for (TextView tempView : showViews) {
                i++;
                if (view == tempView) {
                    index = i;
                    break;
                }
            }
            // Slot four is "more" only when there are over four items; with exactly four it
            // reports 4 like any title.
            if(seriesCount > 4 && index == 4) {
                //点击“更多”默认为1
                index = 1;
            }
            if (index > 0) {
                CharSequence content = "";
                if (view != null) {
                    content = ((TextView) view).getText();
                }
                listener.onClick(index, content.toString());
            }
        }
    };

    /**
     * position is 1-based; title is the tapped slot's text, which can be "...", the "more" label
     * or a number.
     */
    public interface SeriesClickListener {
        void onClick(int position, String title);
    }
}
