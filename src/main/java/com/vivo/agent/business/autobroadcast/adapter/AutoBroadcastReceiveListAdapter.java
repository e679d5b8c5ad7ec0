/*
 * Feeds a RecyclerView mixing TitleItem headers, ReceiveBean rows and AddButtonItem rows, with the
 * view type chosen from each item's class. In selection mode receiver rows show a switch and add
 * buttons are greyed out. Checked flags are stored on the ReceiveBean objects, and allSelected
 * tracks whether all of them are checked. getSelectedReceivers collects the checked receivers, and
 * getCategoryPosition and getAddPosition compute indices from fixed offsets into the list.
 */
package com.vivo.agent.business.autobroadcast.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.business.autobroadcast.model.AddButtonItem;
import com.vivo.agent.business.autobroadcast.model.BaseItem;
import com.vivo.agent.business.autobroadcast.model.ReceiveBean;
import com.vivo.agent.business.autobroadcast.model.TitleItem;
import com.vivo.agent.business.imbroadcast.InstantMessageContacterView;
import com.vivo.agent.business.imbroadcast.InstantMessageSubTitleView;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class AutoBroadcastReceiveListAdapter extends RecyclerView.Adapter {

    /**
     * getItemViewType maps ReceiveBean to TYPE_ITEM and TitleItem to TYPE_SUBTITLE; any other
     * BaseItem falls through to TYPE_BUTTON.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_SUBTITLE = 2;
    private static final int TYPE_BUTTON = 3;

    private List<BaseItem> items = new ArrayList<>();
    /**
     * True when every ReceiveBean is checked; toggleSelectAll flips it, toggleItem recomputes it
     * and selectAll(false) clears it.
     */
    private boolean allSelected = false;
    private ItemClickListener itemClickListener;
    /**
     * Base index for friend inserts; each getCategoryPosition("category_friend") call also
     * advances it by one.
     */
    private int titleCount;
    private String packageName;
    private String sourceType;
    /**
     * Horizontal padding in pixels, read once in the constructor and applied to add-button views.
     */
    int padding;

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * sourceType becomes "1" for the single hard-coded package name and "2" for any other value,
     * null included.
     */
    public void setPackageName(String name) {
        packageName = name;
        if ("com.tencent.mm".equals(packageName)) {
            sourceType = "1";
        } else {
            sourceType = "2";
        }
    }

    /**
     * A null list is ignored and the current contents are kept; otherwise the items are copied
     * into the adapter's own list and fully redrawn.
     */
    public void setItems(List<BaseItem> newItems) {
        if (newItems != null) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    public void setTitleCount(int count) {
        titleCount = count;
    }

    /**
     * selectAll(true) turns on switches and disables add buttons, keeping existing checked flags;
     * selectAll(false) also clears every checked flag and allSelected, and re-enables the add
     * buttons.
     */
    public void selectAll(boolean selected) {
        int size = items.size();
        if (!selected) {
            allSelected = false;
        }

        for (int i = 0; i < size; i++) {
            if (items.get(i) instanceof ReceiveBean) {
                ReceiveBean receiveBean = (ReceiveBean) items.get(i);
                receiveBean.setSelected(selected);
                if (!selected) {
                    receiveBean.setChecked(false);
                }
            } else if (items.get(i) instanceof AddButtonItem) {
                AddButtonItem buttonItem = (AddButtonItem) items.get(i);
                buttonItem.setEnabled(!selected);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sets every receiver's checked flag to the flipped value; for example, with 2 of 3 checked
     * and allSelected false, all 3 become checked.
     */
    public void toggleSelectAll() {
        allSelected = !allSelected;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (items.get(i) instanceof ReceiveBean) {
                ReceiveBean receiveBean = (ReceiveBean) items.get(i);
                receiveBean.setChecked(allSelected);
            }
        }
        notifyDataSetChanged();
    }

    public void toggleItem(int position) {
        // The item at position must be a ReceiveBean, or the cast throws ClassCastException.
        ReceiveBean item = (ReceiveBean) items.get(position);
        if (item.getChecked()) {
            item.setChecked(false);
            // Unchecking one row rules out all-selected without a rescan; checking needs the full
            // scan below.
            allSelected = false;
        } else {
            item.setChecked(true);
            allSelected = checkAllSelected();
        }
        notifyItemChanged(position);
    }

    /**
     * Returns true when no ReceiveBean is unchecked, so a list with no receivers at all counts as
     * all selected.
     */
    private boolean checkAllSelected() {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (items.get(i) instanceof ReceiveBean && !((ReceiveBean) items.get(i)).getChecked()) {
                return false;
            }
        }
        return true;
    }

    public List<ReceiveBean> getSelectedReceivers() {
        List<ReceiveBean> selectedReceivers = new ArrayList<>();

        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (items.get(i) instanceof ReceiveBean) {
                ReceiveBean item = (ReceiveBean) items.get(i);
                if (item.getChecked()) {
                    selectedReceivers.add(item);
                }
            }
        }
        return selectedReceivers;
    }

    public interface ItemClickListener {
        void onItemClick(int position, BaseItem item);
    }

    public void setItemClickListener(ItemClickListener listener) {
        if (listener != null) {
            itemClickListener = listener;
        }
    }

    /**
     * Friend: pre-increments titleCount, so with titleCount 1 the call returns 2 and the next
     * returns 3. Group: the second-to-last index. Other: -1. A null category throws
     * NullPointerException in the string switch.
     */
    public int getCategoryPosition(String category) {
        int position;
        switch (category) {
            case "category_friend":
                position = ++titleCount;
                break;
            case "category_group":
                position = getItemCount() - 1;
                break;
            default:
                position = -1;
        }
        return position;
    }

    public void updateReceiver(ReceiveBean bean) {
        if (bean != null) {
            LogUtils2.debug("AutoBroadcastReceiveListAdapter", "update receiver in postion: " + bean.getSortOrder());
            // Replaces the item at the bean's own stored position, which must be a valid index,
            // and redraws only that row.
            int position = bean.getPosition();
            items.remove(position);
            items.add(position, bean);
            notifyItemChanged(position);
        }
    }

    public AutoBroadcastReceiveListAdapter() {
        padding = AgentApplication.getContext().getResources().getDimensionPixelSize(R.dimen.common_page_horizontal_padding);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null only for a type outside the three constants, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_SUBTITLE:
                InstantMessageSubTitleView view = new InstantMessageSubTitleView(AgentApplication.getContext());
                viewHolder = new TitleHolder(view);
                break;
            case TYPE_ITEM:
                viewHolder = new ReceiveListViewHolder(new InstantMessageContacterView(AgentApplication.getContext()));
                break;
            case TYPE_BUTTON:
                TextView addItemView = new TextView(AgentApplication.getContext());
                addItemView.setTextColor(AgentApplication.getContext().getColor(R.color.os_11_common_blue));
                addItemView.setTextSize(16);
                // Enforces a minimum 48 dp row height, with 8 dp padding above the text and 16 dp
                // below.
                addItemView.setMinHeight(DensityUtils.dpToPx(AgentApplication.getContext(), 48));
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                addItemView.setLayoutParams(params);
                addItemView.setGravity(Gravity.CENTER);
                addItemView.setPadding(
                        padding,
                        DensityUtils.dpToPx(AgentApplication.getContext(), 8),
                        padding,
                        DensityUtils.dpToPx(AgentApplication.getContext(), 16)
                );
                viewHolder = new AddViewHolder(addItemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // The item and position are captured here for the click listener below.
        BaseItem item = items.get(position);
        switch (type) {
            case TYPE_ITEM:
                ReceiveListViewHolder receiveListViewHolder = (ReceiveListViewHolder) holder;
                receiveListViewHolder.bind((ReceiveBean) item);
                break;
            case TYPE_SUBTITLE:
                TitleHolder titleHolder = (TitleHolder) holder;
                titleHolder.bind((TitleItem) item);
                break;
            case TYPE_BUTTON:
                AddViewHolder addViewHolder = (AddViewHolder) holder;
                addViewHolder.bind((AddButtonItem) item);
                break;
        }
        // Header rows get no click listener; every other row reports the position and item
        // captured at bind time.
        if (!(holder instanceof TitleHolder)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, item);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getAddPosition() {
        // Counts back four items from the end; for example, 10 items give 6.
        return getItemCount() - 4;
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_BUTTON;
        BaseItem item = items.get(position);
        if (item instanceof ReceiveBean) {
            type = TYPE_ITEM;
        } else if (item instanceof TitleItem) {
            type = TYPE_SUBTITLE;
        }
        return type;
    }

    public class TitleHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.text1);
        }

        /**
         * Sets the title through the InstantMessageSubTitleView itself, not through titleText.
         */
        public void bind(TitleItem item) {
            InstantMessageSubTitleView view = (InstantMessageSubTitleView) itemView;
            view.setContacterName(item.getTitle());
        }
    }

    public class AddViewHolder extends RecyclerView.ViewHolder {
        public AddViewHolder(@NonNull TextView itemView) {
            super(itemView);
        }

        public void bind(AddButtonItem item) {
            if (itemView instanceof TextView) {
                TextView textView = (TextView) itemView;
                textView.setText(item.getTitle());
                // Blue while enabled; the tip colour marks add buttons disabled by
                // selectAll(true).
                if (item.isEnabled()) {
                    textView.setTextColor(AgentApplication.getContext().getColor(R.color.os_11_common_blue));
                } else {
                    textView.setTextColor(AgentApplication.getContext().getColor(R.color.ext_tip_txt_col));
                }
            }
        }
    }

    public class ReceiveListViewHolder extends RecyclerView.ViewHolder {
        public ReceiveListViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        private void bind(ReceiveBean item) {
            InstantMessageContacterView view = (InstantMessageContacterView) itemView;
            view.setContacterName(item.getReceiveName());
            // The switch appears only when the receiver is marked selected, and its state mirrors
            // the checked flag.
            if (item.getSelected()) {
                view.setSwitchMode(true);
                view.setIsSelect(item.getChecked());
            } else {
                view.setSwitchMode(false);
            }
        }

    }
}
