/*
 * Feeds a list of hot command items into recycler rows, each with an icon, converted text and a
 * click listener that also reports the tap. Local items fetch their icon from the offline model on
 * the IO scheduler and parse it before it is shown on the main thread, while other items load an
 * image URL. Each pending load is stored both in a CompositeDisposable and as a tag on its icon
 * view. That lets a rebind cancel a row's old load and lets detaching cancel all of them. setData
 * replaces the shared item list and publishes it for reporting, and reportCommands sends a report
 * joining the given or current items.
 */
package com.vivo.agent.fullscreeninteraction.fullscreenhotcommand.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.FontSizeUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.floatwindow.recommandcommand.RecommendCommandUtil;
import com.vivo.agent.fullscreeninteraction.fullscreenhotcommand.bean.HotCommandItem;
import com.vivo.agent.model.bean.HotComandBean;
import com.vivo.agent.offline.ModelManager;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 热点命令适配器
 */
public class FullScreenHotCommandAdapter extends RecyclerView.Adapter<FullScreenHotCommandAdapter.HotCommandViewHolder>
{

    private Context context;
    private List<HotCommandItem> items;
    private OnHotCommandClickListener itemClickListener;
    /**
     * Holds only the most recent load started by loadIcon. Cancelling goes through the tag on each
     * icon view and through iconLoads, not through this field.
     */
    private Disposable loadDisposable;
    /**
     * All pending icon loads, cleared when the adapter is detached from its RecyclerView.
     */
    private final CompositeDisposable iconLoads = new CompositeDisposable();

    public FullScreenHotCommandAdapter(Context context, List<HotCommandItem> items)
    {
        this.context = context;
        // The list is kept by reference, and setData clears and refills this same object. The
        // caller's list therefore changes with it, and it must not be null when setData receives
        // data.
        this.items = items;
    }

    public void setItemClickListener(OnHotCommandClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public HotCommandViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hot_command, parent, false);

        return new HotCommandViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HotCommandViewHolder holder, int position)
    {
        final HotCommandItem item = items.get(position);
        // Cancels any load started for this holder's previous item; otherwise a recycled holder
        // could receive an icon for a row it no longer shows.
        cancelIconLoad(holder.iconView);
        if (item != null)
        {
            // Local items get their icon from the offline model, and the others load imgUrl. Both
            // fall back to iconRes when it is positive and to the default app icon otherwise, so
            // the initial -1 uses the default.
            if (item.isLocal()) {
                loadIcon(item, holder.iconView);
            } else {
                ImageLoader.getInstance().loadRounded(AgentApplication.getContext(),
                        item.getImgUrl(), holder.iconView,
                        item.getIconRes() > 0 ? item.getIconRes() : R.drawable.jovi_va_appicon,
                        7);
            }
            holder.iconView.setVisibility(View.VISIBLE);
            String content = item.getContent();
            // The displayed text goes through getRecommendText, as reportCommands also does, while
            // click reports send the raw content.
            content = RecommendCommandUtil.INSTANCE.getRecommendText(content);
            holder.commandText.setText(content);
            holder.itemView.setOnClickListener(v -> notifyItemClick(item, v));
        } else {
            // A null item shows the text "none", and no click listener is set for it here.
            holder.commandText.setText("none");
        }

        int paddingTop = context.getResources().getDimensionPixelOffset(R.dimen.full_card_hot_command_item_padding);
        // Font level 5 and above swaps in the larger padding dimension. The value is applied to
        // both top and bottom, and left and right keep their current padding.
        if (FontSizeUtils.getSysFontLevel(context) >= 5) {
            paddingTop = context.getResources().getDimensionPixelOffset(R.dimen.full_card_hot_command_item_padding_font_max);
        }
        holder.parentLayout.setPadding(holder.parentLayout.getPaddingLeft(), paddingTop, holder.parentLayout.getPaddingRight(), paddingTop);
    }

    private void notifyItemClick(HotCommandItem item, View v){
        // Nothing is reported when no listener is set. getOrderId() + "" turns a null id into the
        // string "null".
        if (itemClickListener != null){
            itemClickListener.onClick(v, item);
            if (item != null){
                Map<String, String> param = new HashMap<>();
                param.put("source", "2");
                param.put("orderid", item.getOrderId() + "");
                param.put("content", item.getContent());
                DataReportUtil.getInstance().scheduleReport("041|001|01|032", param);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return items != null ? items.size() : 0;
    }
    /**
     * 设置数据
     *
     * @param hotCommandBean
     */
    public void setData(List<HotCommandItem> hotCommandBean)
    {
        // Null or empty input keeps the current items and only notifies. Otherwise the items are
        // replaced and published to DataReportUtil with their list index as the id, so three items
        // give 0, 1 and 2.
        if (hotCommandBean == null || CollectionUtils.isEmpty(hotCommandBean))
        {
            notifyDataSetChanged();
            return;
        }
        items.clear();
        items.addAll(hotCommandBean);
        List<HotComandBean> transData = new ArrayList<>();
        int size = items.size();
        for (int i = 0; i < size; i ++) {
            transData.add(new HotComandBean(i, items.get(i).getContent()));

        }
        DataReportUtil.getInstance().setHotCommands(transData);
        notifyDataSetChanged();
    }

    /**
     * Unlike setData, uses each item's orderId as the id; a null list returns null.
     */
    private List<HotComandBean> toHotComandBeans(List<HotCommandItem> hotCommands) {
        if(hotCommands == null) {
            return null;
        }
        List<HotComandBean> transData = new ArrayList<>();
        int size = hotCommands.size();
        for (int i = 0; i < size; i ++) {
            transData.add(new HotComandBean(hotCommands.get(i).getOrderId(), hotCommands.get(i).getContent()));
        }
        return transData;
    }

    public void reportCommands(List<HotCommandItem> reportCommands) {
        // Returns only when both lists are empty. An empty but non-null reportCommands with items
        // present still sends a report, with empty orderid and content.
        if((reportCommands == null || reportCommands.size() == 0) && (items == null || items.size() == 0)) {
            return;
        }
        Map<String, String> param = new HashMap<>();


        // type is "01" when the adapter holds no items. Otherwise it is "02", and the current
        // items are republished with their orderIds.
        if(this.items.size() == 0) {
            param.put("type", "01");
        } else {
            param.put("type", "02");
            DataReportUtil.getInstance().setHotCommands(toHotComandBeans(this.items));
        }

        String ids = "";
        String content1 = "";
        // A null argument reports the adapter's own items instead.
        List<HotCommandItem> hotCommands = (reportCommands == null) ? this.items : reportCommands;
        for(HotCommandItem command: hotCommands) {
            // Builds "^"-joined strings, so orderIds "7" and "9" give "7^9". The separator is
            // skipped while the string built so far is empty.
            if(TextUtils.isEmpty(ids))
                ids += command.getOrderId();
            else
                ids += ("^" + command.getOrderId());
            String content = command.getContent();
            content = RecommendCommandUtil.INSTANCE.getRecommendText(content);
            if(TextUtils.isEmpty(content1))
                content1 += content;
            else
                content1 +=  ("^" +  content);

        }

        param.put("source", "2");
        param.put("orderid", ids);
        param.put("content", content1);
        DataReportUtil.getInstance().scheduleReport("041|001|02|032", param);
    }

    public static class HotCommandViewHolder extends RecyclerView.ViewHolder
    {
        public TextView commandText;
        private ImageView iconView;
        private LinearLayout parentLayout;

        public HotCommandViewHolder(View itemView)
        {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parent);
            iconView = itemView.findViewById(R.id.tv_hot_command_img);
            commandText = itemView.findViewById(R.id.tv_hot_command);
        }
    }

    public interface OnHotCommandClickListener
    {
        void onClick(View v, HotCommandItem item);
    }

    public void loadIcon(HotCommandItem item, ImageView iconView) {
        // fetchOfflineIcon runs on the IO scheduler, parseIconData maps its result, and the view
        // is updated on the main thread. RxJava 2 rejects null values, so an empty or missing
        // result ends in showIconError and the default icon.
        loadDisposable = Single.fromCallable(() -> fetchOfflineIcon(item))
                .map(FullScreenHotCommandAdapter::parseIconData)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(iconData -> showIcon(iconView, item, iconData),
                        error -> showIconError(iconView, error));
        // Each load is tracked twice. iconLoads allows clearing them all at once, and the tag on
        // the view, keyed by the icon view id, lets a rebind cancel just that one.
        iconLoads.add(loadDisposable);
        iconView.setTag(R.id.tv_hot_command_img, loadDisposable);
    }

    private void cancelIconLoad(ImageView iconView) {
        Object previous = iconView.getTag(R.id.tv_hot_command_img);
        if (previous instanceof Disposable) {
            // remove also disposes the load.
            iconLoads.remove((Disposable) previous);
            iconView.setTag(R.id.tv_hot_command_img, null);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // clear disposes every pending load but leaves the container usable, so loads can be added
        // again if the adapter is attached later.
        iconLoads.clear();
    }
    private static String fetchOfflineIcon(HotCommandItem item) throws Exception {
        return ModelManager.getInstance(AgentApplication.getContext()).getIconData(item.getSceneName());
    }
    /**
     * Expects an object whose "data" object holds an "iconData" string. A missing key throws
     * JSONException, which reaches the error callback.
     */
    private static String parseIconData(String resultStr) throws Exception {
        String iconData = null;
        if (!TextUtils.isEmpty(resultStr)) {
            JSONObject object = new JSONObject(resultStr);
            JSONObject jsonObject = object.getJSONObject("data");
            iconData = jsonObject.getString("iconData");
        }
        return iconData;
    }
    private static void showIcon(ImageView iconView, HotCommandItem item, String iconData)
            throws Exception {
        // Uses the same fallback rule and the same value 7 as the remote path in onBindViewHolder.
        ImageLoader.getInstance().loadBase64OrRounded(AgentApplication.getContext(), iconData, iconView,
                item.getIconRes() > 0 ? item.getIconRes() : R.drawable.jovi_va_appicon,
                7);
    }

    private static void showIconError(ImageView iconView, Throwable error) throws Exception {
        LogUtils2.error("FullScreenHotCommandAdapter", "loadOfflineRoundedImage error, " + error);
        // A failure at any stage ends here with the default icon, whether it comes from the fetch,
        // the parse or a null result.
        iconView.setImageResource(R.drawable.jovi_va_appicon);
    }
}
