/*
 * Shows live caption text: a status line until captions arrive, then a list inflated from a stub
 * on first use, whose adapter shares the `records` list. `appendCaption` handles streaming
 * results. While a result is partial (`replaceLast` true) the last row, or the last two rows for
 * dual-line type 242, is overwritten in place. A final result commits the row and moves a leading
 * punctuation mark onto the row before it. After each update the list follows the newest row
 * unless the user has scrolled away from the end. `setDisplayMode` chooses between the status line
 * and the list, and error modes (high nibble 0xF0) add one error row after the captions.
 */
package com.vivo.agent.caption.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.caption.setting.NotesAppHelper;
import com.vivo.agent.caption.CaptionTextHelper;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CaptionContentView extends ConstraintLayout {
    private ViewStub recordStub;
    private RecyclerView recordList;
    private int itemSpacing = 0;
    private RecordAdapter recordAdapter;
    private LinearLayoutManager layoutManager;
    private TextView statusText;
    private final ArrayList<String> records = new ArrayList<>();
    /**
     * Set by the scroll listener when the last row is off screen. It stops automatic scrolling
     * until something calls `scheduleScrollToBottom`.
     */
    private boolean scrolledUp = false;
    /**
     * Mode 1 shows only the status text. Mode 0 shows the caption list.
     */
    private int displayMode = 1;
    /**
     * -1 matches no real level (0, 1 or 2), so the first `setTextSize` call always applies.
     */
    private int textSizeLevel = -1;
    private int textSizePx;
    private int fontSizeSmall, fontSizeMiddle, fontSizeBig;
    private float lineSpacing;
    /**
     * Matches a single character, which is how the first character of a final result is tested.
     */
    private final Pattern punctuationPattern = Pattern.compile("[。？！、，. ,!?]");
    /**
     * -1 until a type is applied. 242 means two caption rows per update.
     */
    private int captionType = -1;
    /**
     * True while the newest row or rows hold a partial result that the next update should
     * overwrite instead of append after.
     */
    private boolean replaceLast = false;
    private CaptionItemDecoration itemDecoration = null;

    public CaptionContentView(@NonNull Context context) {
        this(context, null);
    }

    public CaptionContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptionContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        statusText = findViewById(R.id.subtitle_status_txt);
        recordStub = findViewById(R.id.stub_subtitle_record);
        bottomSpace = findViewById(R.id.subtitle_bottom_space);
    }

    /**
     * Only the status text fades. The record list keeps its own alpha.
     */
    public void setAllAlpha(float alpha) {
        statusText.setAlpha(alpha);
    }

    private Space bottomSpace;

    void setSpaceVisibility(int visibility) {
        bottomSpace.setVisibility(visibility);
    }

    /**
     * Example, single-line with items ["Hello"] and `replaceLast` false: final ", world" gives
     * lastIndex 1 and indexPrev 0, so the result is ["Hello,", "world"]. Dual-line with four rows
     * and `replaceLast` true: lastIndex is 2, so left goes to slot 2 (previous left at 0) and
     * right goes to slot 3 (previous right at 1).
     */
    void appendCaption(String leftRaw, String rightRaw, boolean isFinal) {
        ensureRecordList();
        if (null == recordAdapter) {
            return;
        }
        final ArrayList<String> items = recordAdapter.getItems();
        int lastIndex = items.size();
        // 242 is the dual-line caption type: two rows are written per update
        if (242 == captionType) {
            if (replaceLast) {
                lastIndex -= 2;
                lastIndex = Math.max(lastIndex, 0);
            }
            addOrReplaceItem(items, leftRaw, lastIndex, lastIndex - 2, isFinal);
            addOrReplaceItem(items, rightRaw, lastIndex + 1, lastIndex + 1 - 2, isFinal);
        } else {
            if (replaceLast) {
                lastIndex -= 1;
                lastIndex = Math.max(lastIndex, 0);
            }
            addOrReplaceItem(items, rightRaw, lastIndex, lastIndex - 1, isFinal);
        }
        // The next call replaces these rows only if this update was partial.
        replaceLast = !isFinal;
        recordAdapter.notifyDataSetChanged();
        scrollToEndIfAllowed();
        if (!isRecordsEmpty()) {
            if (statusText.getVisibility() == View.VISIBLE) {
                statusText.setVisibility(GONE);
            }
        }
        // Once a result is final, a hover-enter event is sent to the last visible row after 100 ms
        // so accessibility services pick up the new text. A row that already has accessibility
        // focus gets no event.
        if (isFinal) {
            final LinearLayoutManager lm = layoutManager;
            final View lastItem = lm.findViewByPosition(lm.findLastVisibleItemPosition());
            if (null != lastItem && !lastItem.isAccessibilityFocused()) {
                postDelayed(() -> announceAccessibility(lastItem), 100);
            }
        }
    }

    private static void announceAccessibility(View itemView) {
        itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    /**
     * Reads the `replaceLast` field, not a parameter, so both dual-line calls in one update see
     * the same value. Returns true when an existing slot was overwritten.
     */
    private boolean addOrReplaceItem(ArrayList<String> items, String text, int index, int indexPrev, boolean isFinal) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        boolean replaced = false;
        text = text.trim();
        if (isFinal) {
            if (text.isEmpty()) {
                return false;
            }
            // A leading punctuation mark belongs to the end of the previous item
            final String leadingPunctuation = text.substring(0, 1);
            final boolean hasPunctuation = punctuationPattern.matcher(leadingPunctuation).matches();
            final String content = hasPunctuation ? text.substring(1).trim() : text;
            if (!TextUtils.isEmpty(content)) {
                if (replaceLast) {
                    items.set(index, content);
                    replaced = true;
                } else {
                    items.add(content);
                }
            }
            // indexPrev is negative when there is no earlier row, so the punctuation is dropped in
            // that case.
            if (hasPunctuation && indexPrev >= 0) {
                items.set(indexPrev, items.get(indexPrev) + leadingPunctuation);
            }
        } else {
            if (replaceLast) {
                items.set(index, text);
                replaced = true;
            } else {
                items.add(text);
            }
        }
        return replaced;
    }

    void scrollToEndIfAllowed() {
        if (!scrolledUp) {
            scheduleScrollToBottom();
        }
    }

    /**
     * Resets `scrolledUp`, so an explicit call resumes following the end. The scroll is posted so
     * it runs after the pending adapter change has been laid out.
     */
    void scheduleScrollToBottom() {
        scrolledUp = false;
        if (null == recordList
                || null == recordAdapter
                || recordAdapter.getItemCount() <= 0) {
            return;
        }
        if (layoutManager != null) {
            recordList.post(this::scrollToLastItem);
        }
    }

    /**
     * The negative offset is as large as the whole scroll range, which pushes the item's start far
     * upward. The layout manager then settles with the end of a tall last row in view.
     */
    private void scrollToLastItem() {
        layoutManager.scrollToPositionWithOffset(
                recordAdapter.getItemCount() - 1,
                -recordList.computeVerticalScrollRange());
    }

    /**
     * Changing the level rebinds the visible rows with the new pixel size. It does not recompute
     * item or line spacing.
     */
    void setTextSize(int textSizeLevel) {
        if (this.textSizeLevel == textSizeLevel) {
            return;
        }
        this.textSizeLevel = textSizeLevel;
        this.textSizePx = getFontSizeForLevel(textSizeLevel);
        refreshRecordList();
        scrollToEndIfAllowed();
    }

    /**
     * Returns the mode actually applied. Asking for mode 0 before any list exists falls back to 1,
     * so the status text stays. Other modes inflate the list and are passed to the adapter as
     * possible error modes.
     */
    int setDisplayMode(int mode, int errorCategory, OnClickListener listener) {
        if (displayMode == mode) {
            // Re-applying mode 0 still hides the status text, which `appendCaption` may have left
            // visible.
            if (0 == mode) {
                if (statusText.getVisibility() == View.VISIBLE) {
                    statusText.setVisibility(View.GONE);
                }
            }
            return mode;
        } else if (0 == mode && null == recordList) {
            mode = 1;
        }
        displayMode = mode;
        if (1 == displayMode) {
            statusText.setVisibility(View.VISIBLE);
            return displayMode;
        }
        ensureRecordList();
        if (recordAdapter != null) {
            recordAdapter.setErrorMode(mode, listener);
            scheduleScrollToBottom();
        }
        // In mode 0 the status text stands in for an empty list. In error modes the error row
        // takes its place.
        if (0 == mode && isRecordsEmpty()) {
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
        }
        return displayMode;
    }

    /**
     * Passes the same list the adapter displays.
     */
    void shareRecords() {
        NotesAppHelper.saveRecords(getContext(), records);
    }

    void setSaveContentFlag(boolean success) {
        if (recordAdapter != null) {
            recordAdapter.setLastItemFooter(success);
            recordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clearing `records` also empties the adapter, since both hold the same list. Resetting
     * `replaceLast` makes the next caption append instead of overwrite.
     */
    void clearRecords() {
        replaceLast = false;
        records.clear();
        if (recordAdapter != null) recordAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true only when the error row is showing and the point falls inside its button
     * layout.
     */
    boolean hitTestErrorView(float x, float y) {
        if (recordAdapter != null) {
            return recordAdapter.hitTestError(x, y);
        }
        return false;
    }

    boolean isDualLineType() {
        return captionType == 242;
    }

    /**
     * Inflates the stub only once. Later calls just make the list visible again.
     */
    private void ensureRecordList() {
        if (null == recordList) {
            View root = recordStub.inflate();
            recordList = root.findViewById(R.id.record_rv);
            recordList.setItemAnimator(null);
            recordAdapter = new RecordAdapter(records);
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recordList.setLayoutManager(layoutManager);
            recordList.setAdapter(recordAdapter);
            // Uses the spacing computed so far. Later `updateSpacing` calls change it through
            // `setOffset`.
            itemDecoration = new CaptionItemDecoration(itemSpacing, false);
            recordList.addItemDecoration(itemDecoration);
            recordList.setItemAnimator(null);
            // After any scroll-state change, `scrolledUp` is set when the last visible position is
            // not the last adapter position. While the error row shows, that last position is the
            // error row.
            recordList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    final int lastItemIndex = recordAdapter.getItemCount() - 1;
                    if (lastVisibleItem != lastItemIndex) {
                        scrolledUp = true;
                    } else {
                        scrolledUp = false;
                    }
                }
            });
            // Forced, so a caption type chosen before the adapter existed still sets the new
            // adapter's footer flag.
            applyCaptionType(captionType, true);
        }
        if (recordList.getVisibility() != VISIBLE) {
            recordList.setVisibility(VISIBLE);
        }
    }

    /**
     * Each size is read from resources on first use and cached, with 0 meaning not yet loaded. Any
     * level other than 0, 1 or 2 returns -1.
     */
    private int getFontSizeForLevel(int level) {
        if (level == 2) {
            if (0 == fontSizeBig) {
                fontSizeBig = getResources().getDimensionPixelSize(R.dimen.caption_font_size_big);
            }
            return fontSizeBig;
        } else if (level == 1) {
            if (0 == fontSizeMiddle) {
                fontSizeMiddle = getResources().getDimensionPixelSize(R.dimen.caption_font_size_middle);
            }
            return fontSizeMiddle;
        } else if (level == 0) {
            if (0 == fontSizeSmall) {
                fontSizeSmall = getResources().getDimensionPixelSize(R.dimen.caption_font_size_small);
            }
            return fontSizeSmall;
        }
        return -1;
    }

    /**
     * Uses the text size level current at call time. Level 0 gives a 6 dp item gap and 9 dp line
     * spacing in every language. Levels 1 and 2 drop the item gap for Korean and pick a smaller
     * line spacing for Korean. Other levels leave the previous values.
     */
    private void updateSpacing(int captionType) {
        final boolean isKorean = CaptionTextHelper.isKoreanCode(captionType);
        if (textSizeLevel == 0) {
            itemSpacing = DensityUtils.dpToPx(getContext(), 6f);
            lineSpacing = DensityUtils.dpToPx(getContext(), 9f);
        } else if (textSizeLevel == 1) {
            itemSpacing = 0;
            lineSpacing = 0;
            if (!isKorean) {
                itemSpacing = DensityUtils.dpToPx(getContext(), 1f);
            }
            if (isKorean) {
                lineSpacing = DensityUtils.dpToPx(getContext(), 2f);
            } else {
                lineSpacing = getResources().getDimension(R.dimen.caption_font_space_extra);
            }
        } else if (textSizeLevel == 2) {
            itemSpacing = 0;
            lineSpacing = 0;
            if (!isKorean) {
                itemSpacing = DensityUtils.dpToPx(getContext(), 1f);
            }
            if (isKorean) {
                lineSpacing = DensityUtils.dpToPx(getContext(), 1f);
            } else {
                lineSpacing = DensityUtils.dpToPx(getContext(), 2f);
            }
        }
        if (itemDecoration != null) {
            itemDecoration.setOffset(itemSpacing);
        }
    }

    /**
     * `getTextSize` is in pixels, which matches the unit used here. Each value is set only when it
     * differs, so rebinding an unchanged row does not trigger a new text layout.
     */
    private void applyTextStyle(TextView textView, int fontSize) {
        if (textView.getTextSize() != fontSize) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
        if (textView.getLineSpacingExtra() != lineSpacing) {
            textView.setLineSpacing(lineSpacing, 1.0f);
        }
    }

    boolean isRecordsEmpty() {
        return records.isEmpty();
    }

    /**
     * The raw mode is mapped for the caption type, but the spacing is worked out from the raw
     * mode. The refresh that follows rebinds rows with the new spacing.
     */
    void setCaptionType(int captionMode) {
        applyCaptionType(CaptionTextHelper.getCaptionMode(captionMode), false);
        updateSpacing(captionMode);
        refreshRecordList();
    }

    /**
     * Resetting `replaceLast` keeps a partial row from the previous type from being overwritten by
     * the new one. Dual-line type 242 turns on the two-row footer layout.
     */
    private void applyCaptionType(int captionType, boolean force) {
        if (!force && this.captionType == captionType) {
            return;
        }
        this.captionType = captionType;
        replaceLast = false;
        setVisibilityIfChanged(recordList, VISIBLE);
        if (null != recordAdapter) {
            recordAdapter.setHasFooter(this.captionType == 242);
        }
    }

    /**
     * Hidden or not yet inflated lists are skipped.
     */
    private void refreshRecordList() {
        if (recordList != null && recordList.getVisibility() == VISIBLE) {
            recordAdapter.notifyDataSetChanged();
        }
    }

    private void setVisibilityIfChanged(View view, int visibility) {
        if (view != null && visibility != view.getVisibility()) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Before the list is inflated, the status text height is reported instead.
     */
    public int getListViewHeight() {
        return recordList == null ? statusText.getHeight() : recordList.getHeight();
    }

    private class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder> {
        private boolean hasFooter = false;
        /**
         * Set by `setSaveContentFlag`.
         */
        private boolean lastItemIsFooter = false;
        private int errorMode = 0;
        private boolean hasMore = false;

        public class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            private TextView textView;

            public ViewHolder(View view) {
                super(view);
                if (view instanceof TextView) {
                    this.textView = (TextView) view;
                }
            }

            public TextView getTextView() {
                return this.textView;
            }
        }

        private final ArrayList<String> items;
        private ErrorStatusView errorView;

        public RecordAdapter(ArrayList<String> items) {
            this.items = items;
        }

        public ArrayList<String> getItems() {
            return items;
        }

        public void setHasFooter(boolean has) {
            this.hasFooter = has;
        }

        public void setLastItemFooter(boolean isFooter) {
            this.lastItemIsFooter = isFooter;
        }

        /**
         * Entering an error mode makes the single reused error view visible. That raises
         * `getItemCount` by one, so `getItemCount() - 1` is the new row's position. Leaving hides
         * it first, so `getItemCount()` is the old position. Example with 3 captions: the error
         * row is inserted at 3 and later removed at 3.
         */
        public void setErrorMode(int mode, OnClickListener listener) {
            if (mode != errorMode) {
                errorMode = mode;
                // error modes carry 0xF0 in their high nibble
                if ((mode & 0xf0) == 0xf0) {
                    if (null == errorView) {
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        errorView = (ErrorStatusView) inflater.inflate(R.layout.caption_err_layout, recordList, false);
                    }
                    errorView.showError(mode, listener);
                    if (errorView.getVisibility() != VISIBLE) {
                        errorView.setVisibility(VISIBLE);
                        notifyItemInserted(getItemCount() - 1);
                    } else {
                        notifyItemChanged(getItemCount() - 1);
                    }
                } else {
                    if (errorView != null && errorView.getVisibility() == VISIBLE) {
                        errorView.setVisibility(GONE);
                        notifyItemRemoved(getItemCount());
                    }
                }
            }
        }

        public boolean hitTestError(float x, float y) {
            if (errorView != null && errorView.getVisibility() == VISIBLE) {
                return errorView.isPointInButtonLayout(x, y);
            }
            return false;
        }

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;
        private static final int TYPE_ERROR = 2;

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every error holder wraps the same `errorView` instance.
            if (viewType == TYPE_ERROR) {
                return new ViewHolder(errorView);
            } else if (viewType == TYPE_FOOTER) {
                return new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.caption_record_item_last, parent, false));
            }
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.caption_record_item, parent, false));
        }

        /**
         * With `hasFooter` (dual-line), the last two caption rows use the footer layout. Otherwise
         * only the last row does. Example: dual-line with 5 captions plus an error row gives a
         * count of 6, so position 5 is the error row and positions 3 and 4 are footers.
         */
        @Override
        public int getItemViewType(int position) {
            int adjustedCount = getItemCount();
            if (errorView != null && errorView.getVisibility() == VISIBLE) {
                if (position == adjustedCount - 1) {
                    return TYPE_ERROR;
                }
                adjustedCount--;
            }
            if (lastItemIsFooter) {
                return TYPE_FOOTER;
            }
            if (hasFooter) {
                if (position >= adjustedCount - 2) {
                    return TYPE_FOOTER;
                }
            } else if (position == adjustedCount - 1) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The error row has no caption text, and its holder has no TextView when its view is
            // not a TextView.
            if (getItemViewType(position) == TYPE_ERROR) {
                return;
            }
            TextView textView = holder.getTextView();
            applyTextStyle(textView, textSizePx);
            textView.setText(items.get(position));
        }

        /**
         * One extra position is counted while the error view is visible.
         */
        @Override
        public int getItemCount() {
            if (errorView != null && errorView.getVisibility() == VISIBLE) {
                return items != null ? items.size() + 1 : 1;
            }
            return items != null ? items.size() : 0;
        }
    }
}
