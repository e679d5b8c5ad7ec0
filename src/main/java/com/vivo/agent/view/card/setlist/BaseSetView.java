package com.vivo.agent.view.card.setlist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;

import java.util.List;

/**
 * One item of a set list (the root of its item layout). The holder binds it with bindData and, on
 * a tap, hands it the list and the tapped position with bindList (then bindItems). A tapped item
 * sends its query back to the engine with the card's sid and sole, or else opens its link (app,
 * quick-app or H5 page).
 */
public class BaseSetView extends RelativeLayout {

    public BaseSetView(Context context) {
        super(context);
    }

    public BaseSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseSetView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        updateSize();
    }

    /** Looks up the item's child views once its layout is inflated. */
    public void initViews() {
    }

    /** Sizes the item for the current screen. */
    public void updateSize() {
    }

    /** Clears what an earlier binding left; runs before each binding. */
    public void reset() {
    }

    public void bindData(SetListCardBase data) {
        reset();
    }

    public void bindList(List<SetListCardBase> list, int position) {
        bindItems(list, position);
    }

    public void bindItems(List<SetListCardBase> items, int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        SetListCardBase item = items.get(position);
        if (!TextUtils.isEmpty(item.getQuery())) {
            EventDispatcher.getInstance().putNluSlot("hybrid_sid", item.getSid());
            EventDispatcher.getInstance().putNluSlot("hybrid_sole", item.getSole());
            EventDispatcher.getInstance().sendCommand(item.getQuery(), 36, false);
            return;
        }
        String link = !TextUtils.isEmpty(item.getAppLink()) ? item.getAppLink()
                : !TextUtils.isEmpty(item.getHapLink()) ? item.getHapLink() : item.getH5Link();
        if (TextUtils.isEmpty(link)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (link.equals(item.getAppLink()) && !TextUtils.isEmpty(item.getAppPackageName())) {
            intent.setPackage(item.getAppPackageName());
        }
        PayloadSender.dispatch(PayloadBuilder.buildIntentOpen(intent, ""));
    }
}
