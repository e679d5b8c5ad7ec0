/*
 * Shows a list of pictures as a grid card paged six items at a time, with previous and next
 * controls, a logo and a clickable root. bindCardData splits the items into pages and keeps the
 * current page index in the data object itself as showPos. It also wires listeners that close over
 * that data and page list. The page buttons swap the adapter's items and recolor both buttons to
 * show where paging can continue. Tapping a picture opens its H5 address, and tapping the card
 * tries a quick app, then an app link, then a web address. Each picture open, page-button tap and
 * card jump schedules a report under the same event id.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.PictureListCardData;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureListCardView extends BaseCardView implements CardBindable {

    private TextView prevPageView;
    private TextView nextPageView;
    private GridView pictureGridView;
    private PictureAdapter pictureAdapter;
    private TextView logoTextView;
    private ImageView logoIconView;
    private View cardRootView;

    public PictureListCardView(Context context) {
        super(context);
    }

    public PictureListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureListCardView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCardStyle(int containerType) {
        super.setCardStyle(containerType);
        prevPageView = findViewById(R.id.prev_page_textview);
        nextPageView = findViewById(R.id.next_page_textview);
        pictureGridView = findViewById(R.id.picture_gridview);
        logoTextView = findViewById(R.id.logo_text);
        logoIconView = findViewById(R.id.logo_icon);
        cardRootView = findViewById(R.id.picture_list_card);
        applyBackground(containerType == 1, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Builds a fresh map on each call, so callers can add their own keys, such as button,
     * pull_target or page_url, without affecting other reports.
     */
    private Map<String, String> buildReportParams(PictureListCardData data) {
        Map<String, String> params = new HashMap<>();
        params.put("service_id", data.getServiceId());
        params.put("service_version", data.getServiceVersion());
        params.put("service_type", data.getServiceType());
        params.put("intension", data.getCategory());
        params.put("card_type", data.getHybridCardType());
        return params;
    }

    /**
     * Chunks items, in iteration order, into lists of pageSize; a new page starts whenever the
     * running index is a multiple of pageSize. For 14 items and size 6 the pages hold 6, 6 and 2
     * items. An empty collection gives no pages, and a pageSize of 0 throws ArithmeticException
     * from the modulo.
     */
    private List<List<PictureListCardData.IconData>> splitIntoPages(Collection<PictureListCardData.IconData> items, int pageSize) {
        List<List<PictureListCardData.IconData>> pages = new ArrayList<>();
        List<PictureListCardData.IconData> currentPage = null;
        int pos = 0;
        for (PictureListCardData.IconData item : items) {
            if (pos % pageSize == 0) {
                currentPage = new ArrayList<>();
                pages.add(currentPage);
            }
            if (currentPage != null) {
                currentPage.add(item);
            }
            pos++;
        }
        return pages;
    }

    @Override
    public void bindCardData(BaseCardData cardData) {
        super.bindCardData(cardData);
        if (null == cardData || !(cardData instanceof PictureListCardData)) {
            return;
        }
        // 处理分割后的数据列表
        final PictureListCardData dataList = (PictureListCardData) cardData;
        // Pages hold six items each. With no items the method returns before touching any view.
        final List<List<PictureListCardData.IconData>> pageList = splitIntoPages(dataList.getDataList(), 6);
        if (CollectionUtils.isEmpty(pageList)) {
            return;
        }

        int firstVisiblePos = 0;
        pictureGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The first bind creates the adapter on page 0 and resets showPos to 0. Later binds keep
        // the adapter and show the page stored in the data, so that index must lie within
        // pageList.
        if (pictureAdapter == null) {
            pictureAdapter = new PictureAdapter(pageList.get(firstVisiblePos));
            dataList.setShowPos(firstVisiblePos);
        } else {
            pictureAdapter.setItems(pageList.get(dataList.getShowPos()));
            dataList.setShowPos(dataList.getShowPos());
        }
        pictureGridView.setAdapter(pictureAdapter);
        // The listener is replaced on each bind and reads the adapter's current page, so position
        // is relative to the visible page.
        pictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (pictureAdapter == null) {
                    return;
                }
                PictureListCardData.IconData item = (PictureListCardData.IconData) pictureAdapter.getItem(position);
                if (item != null && !TextUtils.isEmpty(item.getH5_url())) {
                    Map<String, String> params = buildReportParams(dataList);
                    // pull_target is set only when the card has a jump address, and page_domain
                    // receives the item's full H5 address.
                    if (dataList.getJumpUrl() != null) {
                        params.put("pull_target", "H5");
                        params.put("page_domain", item.getH5_url());
                    }
                    params.put("page_url", item.getH5_url());
                    DataReportUtil.getInstance().scheduleReport("058|003|01|032", params);
                    PayloadSender.dispatch(PayloadBuilder.buildOpenUrl(item.getH5_url()));
                }
            }
        });
        // Advances only while a later page exists, then recolors both buttons. With 3 pages at
        // index 1 it moves to 2 and switches next to the text_prev color; at index 2 it stays put.
        // The report with button code 10 is sent even when the page did not change.
        nextPageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CollectionUtils.isEmpty(pageList) || pictureAdapter == null) {
                    return;
                }

                int pos = dataList.getShowPos();
                if (pos + 1 < pageList.size()) {
                    pictureAdapter.setItems(pageList.get(pos + 1));
                    dataList.setShowPos(pos + 1);
                }
                updatePrevPageColor(dataList);
                int updatedPos = dataList.getShowPos();
                if (updatedPos >= pageList.size() - 1) {
                    nextPageView.setTextColor(ContextCompat.getColor(context, R.color.text_prev));
                } else {
                    nextPageView.setTextColor(ContextCompat.getColor(context, R.color.btn_title_color));
                }
                Map<String, String> params = buildReportParams(dataList);
                params.put("button", "10");
                DataReportUtil.getInstance().scheduleReport("058|003|01|032", params);
            }
        });

        prevPageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CollectionUtils.isEmpty(pageList) || pictureAdapter == null) {
                    return;
                }

                int pos = dataList.getShowPos();
                // Moves back only when the index is above 0. The report uses button code 9 whether
                // or not the page changed.
                if (pos - 1 < pageList.size() && pos - 1 >= 0) {
                    pictureAdapter.setItems(pageList.get(pos - 1));
                    dataList.setShowPos(pos - 1);
                }
                updatePrevPageColor(dataList);
                int updatedPos = dataList.getShowPos();
                if (updatedPos >= pageList.size() - 1) {
                    nextPageView.setTextColor(ContextCompat.getColor(context, R.color.text_prev));
                } else {
                    nextPageView.setTextColor(ContextCompat.getColor(context, R.color.btn_title_color));
                }
                Map<String, String> params = buildReportParams(dataList);
                params.put("button", "9");
                DataReportUtil.getInstance().scheduleReport("058|003|01|032", params);
            }
        });
        // Initial colors follow the same rule as the page buttons, so they match the page restored
        // from showPos.
        updatePrevPageColor(dataList);
        if (dataList.getShowPos() >= pageList.size() - 1) {
            nextPageView.setTextColor(ContextCompat.getColor(context, R.color.text_prev));
        } else {
            nextPageView.setTextColor(ContextCompat.getColor(context, R.color.btn_title_color));
        }
        logoTextView.setText(dataList.getLogoText());
        // The logo loads center-cropped through the application context, with the default logo
        // drawable as placeholder.
        ImageLoader.getInstance().loadCenterCropPlaceholder(AgentApplication.getContext(), dataList.getLogoUrl(), logoIconView, R.drawable.jovi_logo);
        cardRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing unless at least one of the jump, app or quick-app addresses
                // is set.
                if (TextUtils.isEmpty(dataList.getJumpUrl())
                        && TextUtils.isEmpty(dataList.getApkUrl())
                        && TextUtils.isEmpty(dataList.getHapUrl())) {
                    return;
                }
                Map<String, String> params = buildReportParams(dataList);
                reportAndJump(params, dataList);
            }
        });
    }

    /**
     * Tries the quick-app address first. If it is empty or dispatching it throws, falls back to
     * the app address and then to the jump address. The params are filled along the way and
     * reported once at the end, after whichever dispatch ran. On the quick-app path, app_name is
     * taken from the domain of the jump address.
     */
    private void reportAndJump(Map<String, String> reportParams, PictureListCardData data) {
        String hapUrl = data.getHapUrl();
        boolean hapSuccess = false;

        // 尝试打开快应用
        if (!TextUtils.isEmpty(hapUrl)) {
            reportParams.put("pull_target", "quick_app");
            reportParams.put("app_name", DataReportUtil.getInstance().extractDomain(data.getJumpUrl()));
            reportParams.put("page_url", hapUrl);
            // Success here means only that dispatch returned without throwing.
            try {
                PayloadSender.dispatch(PayloadBuilder.buildHybridOpen(hapUrl));
                hapSuccess = true;
            } catch (Exception e) {
                hapSuccess = false;
            }
        }

        // 如果快应用打开失败，按优先级尝试应用或者H5
        if (!hapSuccess) {
            VerticalsPayload payload;
            // Keys that the quick-app attempt also wrote are overwritten here; app_name is
            // replaced only on the app path.
            if (!TextUtils.isEmpty(data.getApkUrl())) {
                reportParams.put("pull_target", "app");
                reportParams.put("app_name", DataReportUtil.getInstance().extractDomain(data.getApkUrl()));
                payload = PayloadBuilder.buildOpenUrl(data.getApkUrl());
                reportParams.put("page_url", data.getApkUrl());
            } else {
                // pull_target and page_domain are added only when the jump address is non-null.
                if (data.getJumpUrl() != null) {
                    reportParams.put("pull_target", "H5");
                    reportParams.put("page_domain", data.getJumpUrl());
                }
                reportParams.put("page_url", data.getJumpUrl());
                payload = PayloadBuilder.buildOpenUrl(data.getJumpUrl());
            }
            PayloadSender.dispatch(payload);
        }

        // 上报数据
        DataReportUtil.getInstance().scheduleReport("058|003|01|032", reportParams);
    }


    /**
     * Index 0 gives the prev button the text_prev color; any later page gives it btn_title_color.
     */
    private void updatePrevPageColor(PictureListCardData dataList) {
        if (dataList.getShowPos() > 0) {
            prevPageView.setTextColor(ContextCompat.getColor(context, R.color.btn_title_color));
        } else {
            prevPageView.setTextColor(ContextCompat.getColor(context, R.color.text_prev));
        }
    }

    /**
     * Holds only the visible page. setItems swaps the page and notifies the grid to redraw.
     */
    private class PictureAdapter extends BaseAdapter {

        private List<PictureListCardData.IconData> items;

        public PictureAdapter(List<PictureListCardData.IconData> items) {
            this.items = items;
        }

        public void setItems(List<PictureListCardData.IconData> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (!CollectionUtils.isEmpty(items)) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // An empty list or an out-of-range position gives null, which both the click listener
            // and getView skip.
            if (CollectionUtils.isEmpty(items) || position >= items.size()) {
                return null;
            } else {
                return items.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so ids cannot tell items apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflating with a null parent means the row layout's root layout attributes are
                // not applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_picture_list, null);
                viewHolder.iconView = convertView.findViewById(R.id.picture_icon);
                viewHolder.nameView = convertView.findViewById(R.id.picture_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PictureListCardData.IconData iconData = (PictureListCardData.IconData) getItem(position);
            if (iconData != null) {
                if (!TextUtils.isEmpty(iconData.getName())) {
                    viewHolder.nameView.setVisibility(View.VISIBLE);
                    viewHolder.nameView.setText(iconData.getName());
                } else {
                    viewHolder.nameView.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().loadRounded(AgentApplication.getContext(), iconData.getPicture(), viewHolder.iconView, R.drawable.ic_jovi_va_png_search_avatar_default, 6);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView iconView;
            TextView nameView;
        }
    }
}
