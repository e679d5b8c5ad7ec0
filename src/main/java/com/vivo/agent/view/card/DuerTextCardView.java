/*
 * Renders a card with an optional title, an optional text body and a source footer, in a full
 * layout (card style 1) or a float layout. setCardStyle inflates the chosen ViewStub and finds the
 * views, so it has to run before bindCardData fills them from DuerTextCardData. In the full
 * layout, formatContent splits bodies over 300 characters into a collapsed and an expanded spanned
 * text, and onClick swaps between them on the expand button. A non-empty link URL enables the
 * footer's check-more action, which dispatches an open-URL payload through addHeader.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.DuerTextCardData;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuerTextCardView extends BaseCardView implements View.OnClickListener, CardBindable {
    private final String TAG = "DuerTextCardView";
    private Context mContext;
    private View floatCardView;
    private View fullCardView;
    private LinearLayout contentContainer;
    private TextView titleView;
    private TextView contentView;
    /**
     * Present only in the full layout; it stays null for the float style, which never calls
     * formatContent.
     */
    private TextView expandButton;
    /**
     * False while collapsedText is shown.
     */
    private boolean isExpanded = false;
    private SpannableString expandedText;
    private SpannableString collapsedText;
    private ViewStub fullStub;
    private ViewStub floatStub;
    private CardSourceView sourceView;
    /**
     * Set on every bind to the link's URL or to null, so a later bind without a link clears it.
     */
    private String linkUrl;

    public DuerTextCardView(Context context) {
        super(context);
        mContext = context;
    }

    public DuerTextCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public DuerTextCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);
        fullStub = findViewById(R.id.duer_text_full_layout);
        floatStub = findViewById(R.id.duer_text_float_layout);
        contentContainer = findViewById(R.id.duer_text_card_view);

        // Style 1 inflates the full layout and any other value the float one; a ViewStub can be
        // inflated only once, so this expects a single call per view.
        if (cardStyle == 1) {
            fullCardView = fullStub.inflate();
            if (fullCardView != null) {
                titleView = fullCardView.findViewById(R.id.duer_text_card_title);
                contentView = fullCardView.findViewById(R.id.duer_text_card_content);
                expandButton = fullCardView.findViewById(R.id.expand);
                expandButton.setOnClickListener(this);
                sourceView = fullCardView.findViewById(R.id.card_source_view);
                sourceView.getImageViewIcon().setImageResource(R.drawable.duer_card_icon);
                sourceView.getTextViewName().setText(R.string.xiaodu_provicde_services);
                sourceView.getTextViewName().setTextSize(10);
            }

        } else { //float
            floatCardView = floatStub.inflate();
            if (floatCardView != null) {
                titleView = floatCardView.findViewById(R.id.duer_text_card_title);
                contentView = floatCardView.findViewById(R.id.duer_text_card_content);
                sourceView = floatCardView.findViewById(R.id.card_source_view);
                sourceView.applyFloatColors();
                sourceView.getImageViewIcon().setImageResource(R.drawable.duer_card_icon_float);
                sourceView.getTextViewName().setText(R.string.xiaodu_provicde_services);
                sourceView.getTextViewName().setTextSize(10);
            }
        }
        // Schedules a report with intention search_text whenever a style is applied.
        Map<String, String> reportParams = new HashMap<>();
        reportParams.put("intention", "search_text");
        DataReportUtil.getInstance().scheduleReport("095|001|02|032", reportParams);
    }

    @Override
    public void bindCardData(BaseCardData cardData) {
        // A null cardData leaves the views as inflated; any other card data type fails the cast
        // with ClassCastException.
        super.bindCardData(cardData);
        if (cardData != null) {
            DuerTextCardData data = (DuerTextCardData) cardData;
            LogUtils2.d(TAG, "DuerTextCardData: " + data);
            if (!data.getMinFlag()) {
                // An empty or null title or body is hidden with GONE rather than filled.
                if (!TextUtils.isEmpty(data.getTitle())) {
                    titleView.setText(data.getTitle());
                } else {
                    titleView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(data.getContent())) {
                    // Only style 1 formats the body, which may collapse it and show the expand
                    // button; the float style gets the plain string.
                    contentView.setText(cardStyle == 1 ? formatContent(data.getContent()) : data.getContent());
                } else {
                    contentView.setVisibility(View.GONE);
                }
                linkUrl = data.getLink()!= null? data.getLink().getUrl():null;
                // The check-more action appears only when the URL is non-empty, so there is a URL
                // to open whenever it can be tapped.
                if (data.getLink() == null || TextUtils.isEmpty(linkUrl)) {
                    sourceView.setCheckMoreVisibility(false);
                } else {
                    sourceView.setRithtText(getResources().getString(R.string.duer_bottom_more));
                    sourceView.setCheckMoreVisibility(true);
                    sourceView.setCheckMoreClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addHeader();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Toggles between expandedText and collapsedText from the last long-body formatContent
        // call and relabels the button; isExpanded starts false, so the first tap expands.
        if (view.getId() == R.id.expand) {
            if (!isExpanded) {
                contentView.setText(expandedText);
                expandButton.setText(mContext.getResources().getString(R.string.duer_close));
                isExpanded = true;
            } else {
                contentView.setText(collapsedText);
                expandButton.setText(mContext.getResources().getString(R.string.duer_expand));
                isExpanded = false;
            }
        }
    }

    /**
     * 处理段落文本，包括添加换行和展开折叠功能
     */
    private SpannableString formatContent(String text) {
        // A body of up to 300 characters is returned unspaced, with the button hidden. A longer
        // one, for example 450 characters, keeps the full text and its first 299 characters plus
        // "..." as spaced versions and shows the collapsed one first.
        if (text.length() <= 300) {
            expandButton.setVisibility(View.GONE);
            return new SpannableString(text); // 不显示折叠按钮
        }
        // Paragraph spacing here is 16dp, which buildSpannedText scales to pixels.
        expandedText = buildSpannedText(text, 16); // 展开的段落文本
        String collapsed = text.substring(0, 299) + "...";
        collapsedText = buildSpannedText(collapsed, 16); // 折叠的段落文本
        expandButton.setVisibility(View.VISIBLE);
        return collapsedText;
    }

    /**
     * 设置段落间距，使用图片来作为空白
     */
    private SpannableString buildSpannedText(String text, int paragraphSpacing) {
        // 1. 将换行符替换为“\n\r”以处理换行和空格
        if (!text.contains("\n")) {
            return new SpannableString(text);
        }
        // Turning each break into "\n\r" gives a character after every newline for the spacer
        // image to replace; for example, "a\nb" becomes "a\n\rb", with the pair at index 1.
        text = text.replace("\n", "\n\r");
        int indexOf = text.indexOf("\n\r");
        List<Integer> inputArrays = new ArrayList<>();
        inputArrays.add(indexOf);
        // The search restarts two characters after each pair it finds and collects every pair
        // index in order; the first index is never -1, because the text has a newline.
        while (indexOf != -1) {
            indexOf = indexOf + 2;
            indexOf = text.indexOf("\n\r", indexOf);
            if (indexOf != -1){
                inputArrays.add(indexOf);
            }
        }

        // 2. 使用 ImageSpan 显示空白，设置段落间距
        SpannableString spannedText = new SpannableString(text);
        // 加载空白图片
        Drawable spaceDrawable = ContextCompat.getDrawable(AgentApplication.getContext(), R.drawable.duer_text_paragraph_space); // 使用一个空白的图片
        // 获取当前设备的显示密度（屏幕密度）
        float density = AgentApplication.getContext().getResources().getDisplayMetrics().density;
        if (spaceDrawable != null) {
            // 设置图片的大小，这里假设1*paragraphSpacing的尺寸，可以根据需要调整
            spaceDrawable.setBounds(0, 0, 1, (int) (paragraphSpacing * density)); // 使用 px 作为单位，1 代表图片的宽度，paragraphSpacing 是图片的高度
            // Each span covers the "\r" just after a newline, from index+1 to index+2, so the line
            // break stays and the spacer image starts the following line. If the drawable is null,
            // the "\r" characters stay without spans.
            for (Integer indexInfo : inputArrays) {
                // 在每个换行符后添加 ImageSpan
                spannedText.setSpan(new ImageSpan(spaceDrawable), indexInfo + 1, indexInfo + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannedText;
    }

    /**
     * 跳转到外链
     */
    private void addHeader() {
        // Does nothing for an empty URL; otherwise it marks the full screen as animating, sets the
        // recognize type to 1 and dispatches an open-URL payload. No report is scheduled for the
        // tap.
        if (!TextUtils.isEmpty(linkUrl)) {
            FullScreenStateHolder.getInstance().setAnimating(true);
            SmartVoiceManager.getInstance().isSpeaking();
            SmartVoiceManager.getInstance().onRecognizeType(1);
            PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildOpenUrl(linkUrl));
        }
    }
}
