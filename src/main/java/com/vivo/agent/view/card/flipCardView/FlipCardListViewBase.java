/*
 * Builds a flip card's list view. bindCardData inflates a container and splits the list items into
 * rows of three, or four on tablets. inflateRows then inflates one row layout per group, plus an
 * optional source-and-more footer. reportCardData later posts a task through TaskExecutor that
 * reports how many items of each type sit in currently visible rows, counting each row only once
 * per bind. setSourceInfo must come before inflateRows for the footer to be built, and inflateRows
 * before reportCardData so that container children match rows.
 */
package com.vivo.agent.view.card.flipCardView;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.touch.ViewListenerHolder;
import com.vivo.agent.model.bean.FlipListCardChildDataBase;
import com.vivo.agent.model.bean.cinematicket.CinemaTicketSearchSingleBean;
import com.vivo.agent.model.bean.video.VideoSearchSingleBean;
import com.vivo.agent.model.carddata.FlipCardData;
import com.vivo.agent.model.carddata.ListBundle;
import com.vivo.agent.util.AccessibilityUtil;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FlipCardListViewBase {
    private FlipCardData cardData;
    private LinearLayout container;
    private Drawable sourceIcon;
    private String sourceText;
    private String moreText;
    private ActionCallback callback;
    private TextView cinemaNameView;
    private TextView mainActorNameView;
    /**
     * Row indexes already counted by buildReportContent; cleared on each bind so a refreshed card
     * reports again.
     */
    private List<Integer> reportedIndexes =new ArrayList<>();
    public Context context;
    /**
     * Items grouped by row, at most COLUMN_NUM per inner list; after inflateRows, index i matches
     * container child i.
     */
    List<List<FlipListCardChildDataBase>> childDataBases = new ArrayList<>();
    /**
     * Set in the constructor to 4 on tablets and 3 otherwise; inflateRows has three slots plus a
     * fourth only on tablets.
     */
    private int COLUMN_NUM = 3;

    public FlipCardListViewBase(Context context) {
        this.context = context;
        COLUMN_NUM = DeviceUtils.isTablet() ? 4 : 3;
    }

    View getContainerView() {
        return container;
    }

    public void bindCardData(FlipCardData cardData) {
        // Each bind inflates a new container, so getContainerView returns null until this runs.
        container = (LinearLayout) View.inflate(context, R.layout.flip_card_base_view, null);
        this.cardData = cardData;
        ListBundle listBundle = cardData.getFlipCardListData();
        List<FlipListCardChildDataBase> lists = new ArrayList<>();
        for (FlipListCardChildDataBase flipListCardChildDataBase : listBundle.getItems()) {
            lists.add(flipListCardChildDataBase);
        }
        int count = lists.size();
        // Fills the last row until it holds COLUMN_NUM items, then starts a new one; for example,
        // 7 items with 3 columns give rows of 3, 3 and 1. New items go after rows already in
        // childDataBases.
        for (int i = 0; i < count; i++) {
            FlipListCardChildDataBase child = lists.get(i);
            if (childDataBases.size() > 0) {
                List<FlipListCardChildDataBase> destData = childDataBases.get(childDataBases.size() - 1);
                if (destData.size() >= COLUMN_NUM) {
                    List<FlipListCardChildDataBase> childData = new ArrayList<>();
                    childData.add(child);
                    childDataBases.add(childData);
                } else {
                    destData.add(child);
                }
            } else {
                List<FlipListCardChildDataBase> childData = new ArrayList<>();
                childData.add(child);
                childDataBases.add(childData);
            }
        }
        //刷新卡片的时候，恢复
        reportedIndexes.clear();

    }

    public void reportCardData(int cardType) {
        TaskExecutor.getInstance().postNormal(new Runnable() {
            @Override
            public void run() {
                // Nothing is reported unless the list data says show more; an empty content string
                // also skips the event, for example when every visible row was already counted.
                boolean needReportData = cardData.getFlipCardListData().isShowMore();
                String reportContent = buildReportContent();
                LogUtils2.debug("FlipCardListViewBase","needReportData:" + needReportData +
                        "     reportContent:" + reportContent);
                if (needReportData) {
                    if (TextUtils.isEmpty(reportContent)) {
                        return;
                    }
                    String movieTypeStr = "";
                    // Card type 49 maps to "1", 53 to "2" and any other type to an empty string;
                    // source is always sent empty.
                    if (cardType == 49) {
                        movieTypeStr = "1";
                    } else if (cardType == 53) {
                        movieTypeStr = "2";
                    }
                    String forMore = "";
                    HashMap<String, String> reportData = new HashMap();
                    reportData.put("type", movieTypeStr);
                    reportData.put("source", forMore);
                    reportData.put("content", reportContent);
                    DataReportUtil.getInstance().scheduleReport("093|001|02|032", reportData);
                }
            }
        });

    }

    protected void inflateRows(int layoutID) {
        int rowNum = childDataBases.size();
        int itemNo;
        for (int rowIndex = 0; rowIndex < rowNum; rowIndex++) {
            List<FlipListCardChildDataBase> rowData = childDataBases.get(rowIndex);
            View row = LayoutInflater.from(context).inflate(layoutID, null);
            int childNum = rowData.size();
            // Positions are 1-based and run across rows: with 3 columns, row 1 gives its children
            // 4, 5 and 6, because each bindData uses ++itemNo.
            itemNo = COLUMN_NUM * rowIndex; //记录该行第一个child位置(节目顺序)
            FlipCardListChildView child1 = row.findViewById(R.id.first_child);
            // All slots start INVISIBLE, which keeps their space in the row, and only slots with
            // data are shown, so a short last row fills just its first cells.
            child1.setVisibility(View.INVISIBLE);
            FlipCardListChildView child2 = row.findViewById(R.id.second_child);
            child2.setVisibility(View.INVISIBLE);
            FlipCardListChildView child3 = row.findViewById(R.id.third_child);
            child3.setVisibility(View.INVISIBLE);
            if (childNum >= 1) {
                child1.setVisibility(View.VISIBLE);
                child1.bindData(rowData.get(0), ++itemNo);
                setupTalkback(child1);
            }
            if (childNum >= 2) {
                child2.setVisibility(View.VISIBLE);
                child2.bindData(rowData.get(1), ++itemNo);
                setupTalkback(child2);
            }
            if (childNum >= 3) {
                child3.setVisibility(View.VISIBLE);
                child3.bindData(rowData.get(2), ++itemNo);
                setupTalkback(child3);
            }
            // The fourth slot is looked up only on tablets, matching the four-column grouping
            // there.
            if (DeviceUtils.isTablet()) {
                FlipCardListChildView child4 = row.findViewById(R.id.fourth_child);
                child4.setVisibility(View.INVISIBLE);
                if(childNum == 4){
                    child4.setVisibility(View.VISIBLE);
                    child4.bindData(rowData.get(3), ++itemNo);
                    setupTalkback(child4);
                }
            }
            // Each row is added at its own index, so container child i is row i, which
            // buildReportContent relies on; the footer goes after the last row.
            container.addView(row, rowIndex);
        }

        View bottomView = createBottomView();
        if (bottomView != null) {
            container.addView(bottomView, rowNum);
        }
    }

    private void setupTalkback(View childView) {
        // These fields are overwritten for each child, and the cell layout must contain both ids;
        // their texts, the click action and the play string go to
        // AccessibilityUtil.setCustomAction.
        cinemaNameView = childView.findViewById(R.id.cinema_name);
        mainActorNameView = childView.findViewById(R.id.main_actor_name);
        childView.setFocusable(true);
        AccessibilityUtil.setCustomAction(childView, cinemaNameView.getText().toString(), mainActorNameView.getText().toString(),
                AccessibilityNodeInfo.ACTION_CLICK, context.getString(R.string.talkback_video_play));
    }

    private View createBottomView() {
        //没有任何内容返回null
        if (sourceIcon == null && sourceText == null && moreText == null) {
            return null;
        } else {
            View bottomContainer = LayoutInflater.from(context).inflate(R.layout.flip_card_recycler_view_bottom, null);
            if (sourceIcon != null) { //来源
                ImageView sourceIconView = bottomContainer.findViewById(R.id.card_source_icon);
                sourceIconView.setVisibility(View.VISIBLE);
                sourceIconView.setImageDrawable(sourceIcon);
            }
            if (sourceText != null) {
                TextView source = bottomContainer.findViewById(R.id.card_source_text);
                source.setVisibility(View.VISIBLE);
                source.setText(sourceText);
            }
            if (moreText != null) { //更多
                View moreViewContainer = bottomContainer.findViewById(R.id.for_more_view);
                moreViewContainer.setVisibility(View.VISIBLE);
                TextView extra = bottomContainer.findViewById(R.id.card_extra_text);
                extra.setText(moreText);
                // Tapping the more area invokes the callback from setSourceInfo, so a non-null
                // moreText needs a non-null callback.
                new ViewListenerHolder(moreViewContainer, view1 -> onMoreClick(view1));
            }
            return bottomContainer;
        }
    }

    private void onMoreClick(View view) {
        callback.onAction();
    }

    public void setSourceInfo(Drawable sourceIcon, String sourceText, String moreText, ActionCallback callback) {
        this.sourceIcon = sourceIcon;
        this.sourceText = sourceText;
        this.moreText = moreText;
        this.callback = callback;
    }

    public interface ActionCallback {
        void onAction();
    }

    /**
     * Returns each type followed by its count, joined by "^". For example, a visible row with two
     * video items of type "A" and one cinema ticket gives "A2" and the cinema_movie string with 1,
     * in HashMap order. Rows past the container's child count, invisible rows and rows already in
     * reportedIndexes add nothing. Any exception is logged and yields an empty string.
     */
    public String buildReportContent() {
        Map<String, Integer> reportMap = new HashMap<>();
        try {
            for (int i = 0; i <= childDataBases.size() - 1; i++) {
                // This shadows the field: inside the loop the name means the current row's items.
                List<FlipListCardChildDataBase> childDataBases = (this.childDataBases.get(i));
                if (i > container.getChildCount() - 1) {
                    continue;
                }

                boolean visible = isViewVisible(container.getChildAt(i));
                LogUtils2.debug("FlipCardListViewBase","Visible:" + visible);
                if (visible == true) {
                    if (reportedIndexes.contains(i)) {
                        continue;
                    }
                    reportedIndexes.add(i);
                    for (int k = 0; k < childDataBases.size(); k++) {
                        String type = "";
                        LogUtils2.debug("FlipCardListViewBase","childDataBases:" + childDataBases.get(k));
                        if (childDataBases.get(k) instanceof VideoSearchSingleBean) {
                            type = ((VideoSearchSingleBean) childDataBases.get(k)).getType();
                        } else if (childDataBases.get(k) instanceof CinemaTicketSearchSingleBean) {
                            type = context.getString(R.string.cinema_movie);
                        }
                        if (!TextUtils.isEmpty(type)) {
                            if (reportMap.containsKey(type)) {
                                // Adds one to the existing count; this branch runs only when the
                                // key is already present.
                                reportMap.merge(type, 1, (oldV, multiplier) -> Integer.sum(oldV, 1));
                            } else {
                                reportMap.put(type, 1);
                            }
                        }
                    }

                }
            }
            StringBuilder stringBuilder = new StringBuilder();
            for (Map.Entry<String, Integer> map : reportMap.entrySet()) {
                stringBuilder.append(map.getKey());
                stringBuilder.append(map.getValue());
                stringBuilder.append("^");
            }
            LogUtils2.debug("FlipCardListViewBase","stringBuilder:" + stringBuilder.toString());
            if (stringBuilder.length() > 0) {
                // Drops the trailing "^".
                return stringBuilder.substring(0, stringBuilder.length() - 1);
            }
        } catch (Exception e) {
            LogUtils2.error("FlipCardListViewBase","Message:--" + e.getMessage());
        }
        return "";
    }

    public Boolean isViewVisible(View view) {
        int height = view.getHeight();
        Rect rect = new Rect();
        // True when some part of the row is not clipped away by its ancestors, so a partly shown
        // row counts as visible.
        boolean visible = view.getLocalVisibleRect(rect);
        LogUtils2.debug("FlipCardListViewBase","child:" + rect + "    Visible:" + visible + "    bottom-top:" +(rect.bottom-rect.top )
        + "    height:" +height);
        if (visible) {
           return true;
        }
        return false;
    }
}
