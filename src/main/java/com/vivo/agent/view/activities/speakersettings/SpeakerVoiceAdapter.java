/*
 * Lays out the speaker voice screen as rows where each adapter position is its own view type:
 * positions 0 and 2 are title rows, and 1 and 3 hold nested RecyclerViews of voices. setPages
 * supplies one list of SpeakerPageBean per position. Binding a voice row builds a fresh child
 * adapter and feeds it pages.get(position). The child grid's column count and spacing are chosen
 * at bind time from tablet, foldable, orientation and break-mode checks. refreshItem forwards
 * single-item changes to the child adapters kept from the latest binds.
 */
package com.vivo.agent.view.activities.speakersettings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.ActivitySplitUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.VarFontUtils;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.view.card.setlist.GridItemDecoration;

import java.util.ArrayList;

public class SpeakerVoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The values equal the adapter positions, because getItemViewType returns the position itself;
     * refreshItem's category argument uses the voice-row values 1 and 3.
     */
    private final static int ITEM_TYPE_CLASSICAL_TITLE = 0;
    private final static int ITEM_TYPE_CLASSICAL_VOICE = 1;
    private final static int ITEM_TYPE_ELITE_TITLE = 2;
    private final static int ITEM_TYPE_ELITE_VOICE = 3;

    /**
     * The outer index is the adapter position, and each inner list holds the voices shown in that
     * row's nested list.
     */
    private ArrayList<ArrayList<SpeakerPageBean>> pages = new ArrayList<>();

    /**
     * Cast to Activity for the break-mode checks during binding, so it must be an Activity
     * whenever a voice row binds.
     */
    private Context context;
    /**
     * Only the adapters created by the most recent bind of each voice row are kept here, and
     * refreshItem reaches only these.
     */
    private SpeakerClassicalVoiceAdapter classicalAdapter;
    private SpeakerEliteVoiceAdapter eliteAdapter;

    public SpeakerVoiceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE_CLASSICAL_TITLE:
                View v0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_speaker_classical_title, parent, false);
                return new ClassicalTitleViewHolder(v0);
            case ITEM_TYPE_CLASSICAL_VOICE:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_speaker_classical_voice, parent, false);
                return new ClassicalVoiceViewHolder(v1);
            case ITEM_TYPE_ELITE_TITLE:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_speaker_elite_title, parent, false);
                return new EliteTitleViewHolder(v2);
            case ITEM_TYPE_ELITE_VOICE:
                View v3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_speaker_elite_voice, parent, false);
                return new EliteVoiceViewHolder(v3);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        // The view type equals the position, so this switch selects on the row index.
        switch (getItemViewType(position)) {
            case ITEM_TYPE_CLASSICAL_TITLE:
                if (holder instanceof ClassicalTitleViewHolder) {
                    // Both title rows get the same default weight through VarFontUtils when they
                    // bind.
                    VarFontUtils.setFontWeightDefault(((ClassicalTitleViewHolder) holder).titleView, 65);
                }
                break;
            case ITEM_TYPE_CLASSICAL_VOICE:
                if (holder instanceof ClassicalVoiceViewHolder) {
                    if (pages != null && pages.get(position) != null) {
                        // The list starts with one column. A tablet in landscape, or one outside
                        // break mode, gets two. So does a non-tablet where isFoldable holds,
                        // isFoldInnerScreen does not, and the activity is not in break mode.
                        // Example: a tablet in portrait and in break mode keeps one column, and
                        // the same tablet turned to landscape gets two.
                        int spanCount = 1;
                        if (DeviceUtils.isTablet()) {
                            if (SpecialStateBaseUtil.isLandscape()
                                    || !ActivitySplitUtils.isBreakMode((Activity) context)) {
                                spanCount = 2;
                            } else {
                                spanCount = 1;
                            }
                        } else {
                            if (DeviceUtils.isFoldable() && !DeviceUtils.isFoldInnerScreen()
                                    && !ActivitySplitUtils.isBreakMode((Activity) context)) {
                                spanCount = 2;
                            }
                        }
                        if (spanCount == 2) {
                            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, spanCount);
                            ((ClassicalVoiceViewHolder) holder).voiceList.setLayoutManager(layoutManager);
                            // 17 dp, turned into pixels by AppLauncher.dpToPx for the grid
                            // decoration.
                            float gridSpacing = 17;
                            // Drops the decoration left by an earlier bind of this recycled
                            // holder, so the spacing does not add up on each rebind; only the
                            // decoration at index 0 is removed.
                            if (((ClassicalVoiceViewHolder) holder).voiceList.getItemDecorationCount() > 0) {
                                ((ClassicalVoiceViewHolder) holder).voiceList.removeItemDecoration(((ClassicalVoiceViewHolder) holder).voiceList.getItemDecorationAt(0));
                            }
                            ((ClassicalVoiceViewHolder) holder).voiceList.addItemDecoration(new GridItemDecoration(spanCount, 0, AppLauncher.dpToPx(gridSpacing)));
                        } else {
                            // GridLayoutManager extends LinearLayoutManager, so the
                            // LinearLayoutManager cast below holds for either branch.
                            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
                            ((ClassicalVoiceViewHolder) holder).voiceList.setLayoutManager(layoutManager);
                        }
                        ((ClassicalVoiceViewHolder) holder).voiceList.setNestedScrollingEnabled(false);
                        // A list taken off the window (the page closed) recycles its voices, which
                        // lets go of their model manager listeners; they bind again when it lays out.
                        ((LinearLayoutManager) ((ClassicalVoiceViewHolder) holder).voiceList.getLayoutManager()).setRecycleChildrenOnDetach(true);
                        // A new child adapter is made on every bind and overwrites the field, so
                        // refreshItem targets the list bound last.
                        classicalAdapter = new SpeakerClassicalVoiceAdapter(context);
                        ((ClassicalVoiceViewHolder) holder).voiceList.setAdapter(classicalAdapter);
                        classicalAdapter.setPages(pages.get(position));
                        // A zero change duration lets notifyItemChanged from refreshItem redraw a
                        // voice in place without a change animation.
                        if (((ClassicalVoiceViewHolder) holder).voiceList.getItemAnimator() != null) {
                            ((ClassicalVoiceViewHolder) holder).voiceList.getItemAnimator().setChangeDuration(0);
                        }
                    }
                }
                break;
            case ITEM_TYPE_ELITE_TITLE:
                if (holder instanceof EliteTitleViewHolder) {
                    VarFontUtils.setFontWeightDefault(((EliteTitleViewHolder) holder).titleView, 65);
                }
                break;
            case ITEM_TYPE_ELITE_VOICE:
                if (holder instanceof EliteVoiceViewHolder) {
                    if (pages != null && pages.get(position) != null) {
                        // Phones start with two columns 16 dp apart.
                        int spanCount = 2;
                        float gridSpacing = 16;
                        // A tablet uses 18 dp spacing. Without isProductMatch(1), portrait or
                        // landscape in break mode gives 3 columns, and landscape outside break
                        // mode gives 6. With it, portrait outside break mode or landscape in break
                        // mode gives 3, landscape outside break mode gives 4, and portrait in
                        // break mode keeps 2.
                        if (DeviceUtils.isTablet()) {
                            gridSpacing = 18;
                            if (!DeviceUtils.isProductMatch(1)) {
                                if (!SpecialStateBaseUtil.isLandscape()
                                        || (SpecialStateBaseUtil.isLandscape() &&
                                        ActivitySplitUtils.isBreakMode((Activity) context))) {
                                    spanCount = 3;
                                } else {
                                    spanCount = 6;
                                }
                            } else if (SpecialStateBaseUtil.isLandscape()
                                    || !ActivitySplitUtils.isBreakMode((Activity) context)) {
                                if (!SpecialStateBaseUtil.isLandscape()
                                        || (SpecialStateBaseUtil.isLandscape() &&
                                        ActivitySplitUtils.isBreakMode((Activity) context))) {
                                    spanCount = 3;
                                } else {
                                    spanCount = 4;
                                }
                            }
                        } else {
                            // Where isFoldable holds, isFoldInnerScreen does not, and the activity
                            // is not in break mode, the grid gets 3 columns 26 dp apart.
                            if (DeviceUtils.isFoldable() && !DeviceUtils.isFoldInnerScreen()
                                    && !ActivitySplitUtils.isBreakMode((Activity) context)) {
                                spanCount = 3;
                                gridSpacing = 26;
                            }
                        }
                        // The grid manager and child adapter are replaced on every bind, so a new
                        // column count from rotation or break mode applies once the row binds
                        // again.
                        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, spanCount);
                        ((EliteVoiceViewHolder) holder).voiceList.setLayoutManager(layoutManager);
                        eliteAdapter = new SpeakerEliteVoiceAdapter(context);
                        ((EliteVoiceViewHolder) holder).voiceList.setAdapter(eliteAdapter);
                        // As in the classical row, the earlier decoration is removed before the
                        // new spacing is added.
                        if (((EliteVoiceViewHolder) holder).voiceList.getItemDecorationCount() > 0) {
                            ((EliteVoiceViewHolder) holder).voiceList.removeItemDecoration(((EliteVoiceViewHolder) holder).voiceList.getItemDecorationAt(0));
                        }
                        ((EliteVoiceViewHolder) holder).voiceList.setNestedScrollingEnabled(false);
                        ((EliteVoiceViewHolder) holder).voiceList.addItemDecoration(new GridItemDecoration(spanCount, 0, AppLauncher.dpToPx(gridSpacing)));
                        // Pages go to the child after it is attached, and eliteAdapter now refers
                        // to it for refreshItem.
                        eliteAdapter.setPages(pages.get(position));
                        if (((EliteVoiceViewHolder) holder).voiceList.getItemAnimator() != null) {
                            ((EliteVoiceViewHolder) holder).voiceList.getItemAnimator().setChangeDuration(0);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the type gives each row its own layout and holder pool.
        return position;
    }

    /**
     * 更新数据
     *
     * @param pages
     */
    public void setPages(ArrayList<ArrayList<SpeakerPageBean>> pages) {
        // Null or empty input is ignored and the current pages stay. Otherwise the rows are copied
        // into this adapter's own outer list, so later adds or removes on the caller's list do not
        // reach it. notifyDataSetChanged then rebinds every row, which builds fresh child
        // adapters.
        if (this.pages == null) {
            this.pages = new ArrayList<>();
        }
        if (pages != null && pages.size() > 0) {
            this.pages.clear();
            this.pages.addAll(pages);
            notifyDataSetChanged();
        }
    }

    public void refreshItem(int category, int position) {
        // Category 1 goes to the classical child and 3 to the elite child; position indexes into
        // that child's list. With category 1 and no classical adapter yet, nothing happens,
        // because the category-3 check then fails; other categories are ignored.
        if (category == 1) {
            if (classicalAdapter != null) {
                classicalAdapter.notifyItemChanged(position);
                return;
            }
        }
        if (category == 3 && eliteAdapter != null) {
            eliteAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Both voice holders look up the nested list by the same id, each in its own layout.
     */
    public static class ClassicalVoiceViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView voiceList;

        public ClassicalVoiceViewHolder(View view) {
            super(view);
            voiceList = (RecyclerView) view.findViewById(R.id.rv_speaker_voice);
        }
    }

    private static class EliteVoiceViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView voiceList;

        public EliteVoiceViewHolder(View view) {
            super(view);
            voiceList = (RecyclerView) view.findViewById(R.id.rv_speaker_voice);
        }
    }

    /**
     * titleView receives the default font weight when the title row binds.
     */
    private static class ClassicalTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ClassicalTitleViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_classical_title);
        }
    }

    private static class EliteTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public EliteTitleViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_elite_title);
        }
    }
}
