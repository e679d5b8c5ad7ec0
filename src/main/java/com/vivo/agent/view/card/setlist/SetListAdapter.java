/*
 * Feeds a RecyclerView with set-list items whose view type comes from each item's getType(), plus
 * an optional footer row that shows loading state. The footer is a real entry of type 2 kept at
 * the end of items. appendData takes it off, adds the new beans and puts it back, and
 * setFooterState redraws only that last position. A tap on a row hands its holder the item list
 * without the footer, plus the tapped position. When attached, grid and staggered layouts are made
 * to stretch the footer across all columns.
 */
package com.vivo.agent.view.card.setlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.vivo.agent.R;
import com.vivo.agent.model.carddata.setlist.BaseSetCardData;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.PipeRecordUtils;
import com.vivo.agent.view.card.qatopview.QaHealthFoodMoreRecommendView;
import com.vivo.agent.view.card.qatopview.QaHealthFoodTitleView;
import com.vivo.agent.view.card.qatopview.QaHealthFoodView;

import java.util.ArrayList;
import java.util.List;

public class SetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list. When showFooter is true and data has been appended, its last entry is the
     * footer item rather than data.
     */
    private List<SetListCardBase> items = new ArrayList<>();
    private Context context;
    private final int loadMoreState = 1;
    private final int endState = 2;
    /**
     * Footer state starts at endState (2), and later values come only from setFooterState.
     */
    private int footState = endState;
    private boolean showFooter = true;
    private BaseSetCardData cardData;


    public SetListAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getItemViewType(int position) {
        // The footer type is chosen by position, not by the entry's own type, so the last row
        // counts as the footer whenever showFooter is set.
        if (position + 1 == getItemCount() && showFooter) {
            return 2;
        }
        return items.get(position).getType();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type codes match SetListCardBase.getType() values, with 2 for the footer. 77 and 78
        // share one holder, the QaHealthFood rows are built in code rather than inflated, and
        // codes not listed reach default and return null.
        RecyclerView.ViewHolder holder = null;
        LogUtils2.i("SetListAdapter", "=================type " + viewType);
        switch (viewType) {
            case 66:
                View pictureSet = LayoutInflater.from(context).inflate(R.layout.picture_set_item_layout, parent, false);
                holder = new PictureSetHolder((PictureSetItem) pictureSet);
                break;
            case 67:
                View citySet = LayoutInflater.from(context).inflate(R.layout.city_set_item_layout, parent, false);
                holder = new CitySetHolder((CitySetItem) citySet);
                break;
            case 68:
                View spotSet = LayoutInflater.from(context).inflate(R.layout.spot_set_item_layout, parent, false);
                holder = new SpotSetHolder((SpotSetItem) spotSet);
                break;
            case 69:
                View menuSet = LayoutInflater.from(context).inflate(R.layout.menu_set_item_layout, parent, false);
                holder = new MenuSetHolder((MenuSetItem) menuSet);
                break;
            case 70:
                View view = LayoutInflater.from(context).inflate(R.layout.travel_set_item_layout, parent, false);
                holder = new TravelGuideSetHolder((TravelGuideSetItem) view);
                break;
            case 77:
            case 78:
                QaHealthFoodView healthFoodSet = new QaHealthFoodView(context);
                holder = new HealthFoodSetHolder(healthFoodSet);
                break;
            case 80:
                QaHealthFoodTitleView healthFoodTitleSet = new QaHealthFoodTitleView(context);
                holder = new HealthFoodTitleHolder(healthFoodTitleSet);
                break;
            case 79:
                QaHealthFoodMoreRecommendView healthFoodMoreRecommend = new QaHealthFoodMoreRecommendView(context);
                holder = new HealthFoodMoreRecommendSetHolder(healthFoodMoreRecommend);
                break;
            case 2:
                View foot = LayoutInflater.from(context).inflate(R.layout.foot_set_item_layout, parent, false);
                holder = new FootSetHolder(foot);
                break;
            case 72:
                View cartoonPersonSetView = LayoutInflater.from(context).inflate(R.layout.cartoon_person_set_item_layout, parent, false);
                holder = new CartoonPersonSetHolder((CartoonPersonSetItem) cartoonPersonSetView);
                break;
            case 73:
                View cartoonVideoSetView = LayoutInflater.from(context).inflate(R.layout.cartoon_video_set_item_layout, parent, false);
                holder = new CartoonVideoSetHolder((CartoonVideoSetItem) cartoonVideoSetView);
                break;
            case 74:
                View movieSelectionSet = LayoutInflater.from(context).inflate(R.layout.movie_selection_set_item_layout, parent, false);
                holder = new MovieSelectionSetHolder((MovieSelectionSetItem) movieSelectionSet);
                break;
            case 75:
                View movieSelectionTextSetView = LayoutInflater.from(context).inflate(R.layout.movie_selection_text_item_layout, parent, false);
                holder = new MovieSelectionTextSetHolder((MovieSelectionTextSetItem) movieSelectionTextSetView);
                break;
            case 76:
                View movieSeriesSet = LayoutInflater.from(context).inflate(R.layout.movie_series_set_item_layout, parent, false);
                holder = new MovieSeriesSetHolder((MovieSeriesSetItem) movieSeriesSet);
                break;
            case 81:
                View selection = LayoutInflater.from(context).inflate(R.layout.zy_selection_set_item_layout, parent, false);
                holder = new ZySelectionSetHolder((ZySelectionSetItem) selection);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SetListCardBase item = items.get(position);
        // The adapter position is written into the item so views such as SpotSetItem can style a
        // row by its rank.
        item.setIndex(position);
        BaseSetHolder setHolder = (BaseSetHolder) holder;
        setHolder.bind(item);
        // The footer only shows state. Every other row gets a click listener that captures the
        // position from this bind.
        if (holder instanceof FootSetHolder) {
            ((FootSetHolder) holder).setFootState(footState);
        } else {
            setHolder.itemView.setOnClickListener(view -> onItemClick(setHolder, position, view));
        }
    }

    private void onItemClick(BaseSetHolder setHolder, int position, View view) {
        // subList is a view backed by items, not a copy. Example: ten data rows plus the footer
        // make eleven entries, so with showFooter the holder gets entries 0 to 9.
        setHolder.setItems(items.subList(0, showFooter ? items.size() - 1 : items.size()), position);
    }

    /**
     * 追加数据
     */
    public void appendData(BaseSetCardData cardData) {
        this.cardData = cardData;
        // Drops the old footer so the new beans follow the last data row. The size check stops an
        // empty list from failing on remove(-1).
        if (showFooter && items.size() > 0) {
            items.remove(items.size() - 1);  //删除最后一个脚部条目
        }
        items.addAll(cardData.getBeanList());
        if (showFooter) {
            // Example: ten rows plus the footer become ten rows, then fifteen after five new
            // beans, then sixteen with the new footer at index 15.
            items.add(new SetListCardBase(2));
            // Footer state is read from PipeRecordUtils using the sole of the card data just
            // appended.
            int status = PipeRecordUtils.getRecordStatus(cardData.getSole());
            setFooterState(status);
        }
        notifyDataSetChanged();
    }

    /**
     * 替换数据
     */
    public void replaceData(BaseSetCardData cardData, List<SetListCardBase> beanList) {
        this.cardData = cardData;
        // Replaces everything, including any footer entry, and does not add a footer back.
        items.clear();
        items.addAll(beanList);
        notifyDataSetChanged();
    }

    public int getDataSize() {
        return items.size();
    }

    /**
     * 设置脚部状态
     */
    public void setFooterState(int status) {
        this.footState = status;
        // Only the last position is refreshed. Math.max keeps the index at 0 rather than -1 when
        // the list is empty.
        notifyItemChanged(Math.max(0, getItemCount() - 1));
    }

    /**
     * 获取脚部状态
     */
    public int getFooterState() {
        return footState;
    }

    public BaseSetCardData getCardData() {
        return this.cardData;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) lm);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer fills every span so it sits alone on its own line, and each data
                    // row takes one span. Example: with a span count of 2 the footer gets size 2.
                    return getItemViewType(position) == 2 ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p =
                    (StaggeredGridLayoutManager.LayoutParams) lp;
            // StaggeredGridLayoutManager has no span lookup, so the last row is made full span
            // here as each view attaches.
            p.setFullSpan(holder.getLayoutPosition() == getItemCount() - 1);
        }
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    /**
     * appendData uses this flag to decide whether to remove and re-add the footer, so set it
     * before any data arrives.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    private static class FootSetHolder extends BaseSetHolder {
        private FootSetItem footItem;

        FootSetHolder(View itemView) {
            super(itemView);
            // The footer layout's root is cast to FootSetItem, so foot_set_item_layout must
            // inflate to that class.
            this.footItem = (FootSetItem) itemView;
        }

        public void setFootState(int status) {
            if (footItem != null) {
                footItem.setState(status);
            }
        }
    }

    /** Told which item of a chooser list was picked, and whether the pick moved the selection. */
    public interface OnItemClickListener {
        void onItemSelected(int position, boolean changed);
    }
}
