/*
 * Renders a card with a title, a text body, an optional image and a source footer, in either a
 * full layout (card style 1) or a float layout. setCardStyle inflates the matching ViewStub and
 * looks up the views, so it must run before bindCardData, which fills them from a
 * DuerStandardCardData. In the full layout, long bodies go through formatContent, which stores a
 * collapsed and an expanded spanned text. onClick swaps between them on the expand button and
 * tracks the state in isExpanded. When the data carries a link, the footer's check-more action
 * keeps its URL, and addHeader reports the tap and dispatches an open-URL payload.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.DuerStandardCardData;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuerStandardCardView extends BaseCardView implements View.OnClickListener, CardBindable {
    private final String TAG = "DuerStandardCardView";
    /**
     * Context kept from the constructor and used for image loading, dp-to-pixel conversion and
     * string lookups.
     */
    private Context mContext;
    /**
     * Root of the inflated float layout; it is only set when the card style is not 1, and it is
     * cast to ConstraintLayout when the image is absent.
     */
    private View floatCardView;
    /**
     * Root of the inflated full layout; it is only set for card style 1.
     */
    private View fullCardView;
    private LinearLayout contentContainer;
    private TextView titleView;
    private TextView contentView;
    private ImageView contentImage;
    /**
     * Only the full layout has this button, so it stays null for the float style, where
     * formatContent is never called.
     */
    private TextView expandButton;
    /**
     * False while collapsedText is showing; each tap in onClick flips it.
     */
    private boolean isExpanded = false;
    /**
     * Whole body with paragraph spacers; formatContent only sets it for bodies over 300
     * characters.
     */
    private SpannableString expandedText;
    /**
     * First 299 characters plus "..." with paragraph spacers; it is also the text a long body
     * first shows.
     */
    private SpannableString collapsedText;
    private ViewStub fullStub;
    private ViewStub floatStub;
    /**
     * URL taken from the data's link and read by addHeader when the check-more action is tapped.
     */
    private String linkUrl;
    private CardSourceView sourceView;

    public DuerStandardCardView(Context context) {
        super(context);
        mContext = context;
    }

    public DuerStandardCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public DuerStandardCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);
        fullStub = findViewById(R.id.duer_standard_full_layout);
        floatStub = findViewById(R.id.duer_standard_float_layout);
        contentContainer = findViewById(R.id.duer_standard_card_view);

        // Style 1 selects the full layout and any other value selects the float one. A ViewStub
        // can be inflated only once, so this method expects a single call per view.
        if (cardStyle == 1) {
            fullCardView = fullStub.inflate();
            if (fullCardView != null) {
                titleView = fullCardView.findViewById(R.id.duer_standard_card_title);
                contentView = fullCardView.findViewById(R.id.duer_standard_card_only_text_content);
                contentImage = fullCardView.findViewById(R.id.duer_standard_card_content_image);
                expandButton = fullCardView.findViewById(R.id.expand);
                // Only the full layout has the expand button, so this view is registered as its
                // click handler only here.
                expandButton.setOnClickListener(this);
                sourceView = fullCardView.findViewById(R.id.card_source_view);
                Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                titleView.setTypeface(typeface);
                sourceView.getImageViewIcon().setImageResource(R.drawable.duer_card_icon);
                sourceView.getTextViewName().setText(R.string.xiaodu_provicde_services);
                sourceView.announceTalkback();
                // The single-argument setTextSize uses sp units, so the footer name is 10sp.
                sourceView.getTextViewName().setTextSize(10);
            }

        } else { //float
            floatCardView = floatStub.inflate();
            if (floatCardView != null) {
                titleView = floatCardView.findViewById(R.id.duer_standard_card_title);
                contentView = floatCardView.findViewById(R.id.duer_standard_card_only_text_content);
                contentImage = floatCardView.findViewById(R.id.duer_standard_card_content_image);
                sourceView = floatCardView.findViewById(R.id.card_source_view);
                // Switches the footer to its float colours before the float variant of the icon is
                // set.
                sourceView.applyFloatColors();
                Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                titleView.setTypeface(typeface);
                sourceView.getImageViewIcon().setImageResource(R.drawable.duer_card_icon_float);
                sourceView.getTextViewName().setText(R.string.xiaodu_provicde_services);
                sourceView.announceTalkback();
                sourceView.getTextViewName().setTextSize(10);
            }
        }
        // Schedules a report with intention search_text each time a style is set, before any data
        // is bound.
        Map<String, String> reportParams = new HashMap<>();
        reportParams.put("intention", "search_text");
        DataReportUtil.getInstance().scheduleReport("095|001|02|032", reportParams);
    }

    @Override
    public void bindCardData(BaseCardData cardData) {
        // Every view used below was looked up in setCardStyle. A null cardData leaves the views
        // untouched, and any other card data type fails the cast with ClassCastException.
        super.bindCardData(cardData);
        if (cardData != null) {
            DuerStandardCardData data = (DuerStandardCardData) cardData;
            LogUtils2.v(TAG, "DuerStandardCardData: " + data);
            // When the min flag is set, nothing beyond the base binding is shown.
            if (!data.getMinFlag()) {
                // A null title leaves the layout's existing title text in place.
                if (data.getTitle() != null) {
                    titleView.setText(data.getTitle());
                }
                //加载图片
                if (data.getImageSrc() != null) {
                    ImageLoader.getInstance().loadCenterCropPlaceholder(mContext, data.getImageSrc(), contentImage,
                            R.drawable.ic_jovi_va_png_search_avatar_default);
                    if (data.getContent() != null) {
                        // Only style 1 formats the body, which may show the collapsed text and the
                        // expand button; the float style shows the raw string.
                        contentView.setText(cardStyle == 1 ?
                                formatContent(data.getContent()) : data.getContent());
                    } else {
                        // A null body is written as a single space, which replaces any text the
                        // layout had.
                        contentView.setText(" ");
                    }
                } else {
                    //没图片时，直接显示正文
                    contentImage.setVisibility(View.GONE);
                    // With no image, the layout's constraints are copied and changed so that the
                    // title and body span the card width, then written back.
                    ConstraintSet set = new ConstraintSet();
                    // Picks the root that setCardStyle inflated for the current style; the cast
                    // needs that root to be a ConstraintLayout.
                    ConstraintLayout container = (ConstraintLayout) (cardStyle == 1 ? fullCardView : floatCardView);
                    set.clone(container);
                    // Body gets full width, wrap height, 16dp below the title and 20dp from each
                    // side; dpToPx turns these values into pixels for this device.
                    set.constrainWidth(contentView.getId(), ConstraintLayout.LayoutParams.MATCH_PARENT);
                    set.constrainHeight(contentView.getId(), ConstraintSet.WRAP_CONTENT);
                    set.connect(contentView.getId(), ConstraintSet.TOP, titleView.getId(),
                            ConstraintSet.BOTTOM, DensityUtils.dpToPx(mContext, 16f));
                    set.connect(contentView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID,
                            ConstraintSet.START, DensityUtils.dpToPx(mContext, 20f));
                    set.connect(contentView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID,
                            ConstraintSet.END, DensityUtils.dpToPx(mContext, 20f));

                    // Title gets full width, wrap height, 40dp from the parent top and 20dp from
                    // each side.
                    set.constrainWidth(titleView.getId(), ConstraintLayout.LayoutParams.MATCH_PARENT);
                    set.constrainHeight(titleView.getId(), ConstraintSet.WRAP_CONTENT);
                    set.connect(titleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                            ConstraintSet.TOP, DensityUtils.dpToPx(mContext, 40f));
                    set.connect(titleView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID,
                            ConstraintSet.START, DensityUtils.dpToPx(mContext, 20f));
                    set.connect(titleView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID,
                            ConstraintSet.END, DensityUtils.dpToPx(mContext, 20f));
                    // applyTo writes the edited copy of the constraints back onto the container's
                    // children.
                    set.applyTo(container);
                    if (data.getContent() != null) {
                        contentView.setText(cardStyle == 1 ?
                                formatContent(data.getContent()) : data.getContent());
                    } else {
                        contentView.setText(" ");
                    }
                }
                // Without a link, the check-more action is hidden and linkUrl keeps whatever it
                // held before.
                if (data.getLink() == null) {
                    // 卡片外链右侧是查看更多
                    sourceView.setCheckMoreVisibility(false);
                } else {
                    // A non-null link may still hold a null or empty URL. The action is shown
                    // anyway, and addHeader then only schedules its report.
                    linkUrl = data.getLink().getUrl();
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
        // Only the expand button changes anything. Each tap swaps the body between expandedText
        // and collapsedText, both from the latest formatContent call on a long body, and relabels
        // the button.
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
        // A body of 300 characters or fewer is shown whole, with no spacers and the button hidden.
        // Example: a 301-character body collapses to its first 299 characters plus "...", which is
        // 302 characters before spacers are added.
        if (text.length() <= 300) {
            expandButton.setVisibility(View.GONE);
            return new SpannableString(text); // 不显示折叠按钮
        }
        // Spacing here is 24dp; buildSpannedText scales it by screen density.
        expandedText = buildSpannedText(text, 24); // 展开的段落文本
        String collapsed = text.substring(0, 299) + "...";
        collapsedText = buildSpannedText(collapsed, 24); // 折叠的段落文本
        expandButton.setVisibility(View.VISIBLE);
        // The collapsed version is what the body shows first.
        return collapsedText;
    }

    /**
     * 设置段落间距，使用图片来作为空白
     */
    private SpannableString buildSpannedText(String text, int paragraphSpacing) {
        // 1. 将换行符替换为“\n\r”以处理换行和空格
        if (!text.contains("\n")) {
            // Text without a newline gets no spacers.
            return new SpannableString(text);
        }
        // Each "\n" becomes "\n\r", which gives every line break a second character that can carry
        // the spacer image while the break itself stays. Example: "ab\ncd" becomes "ab\n\rcd",
        // with the pair at index 2.
        text = text.replace("\n", "\n\r");
        // The text is known to contain a newline, so this first index is never -1 and is always
        // recorded.
        int indexOf = text.indexOf("\n\r");
        List<Integer> inputArrays = new ArrayList<>();
        inputArrays.add(indexOf);
        // Each search resumes two characters past the last pair, so pairs are found left to right
        // and none twice. For example, "a\n\rb\n\rc" records 1 and 4.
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
        // If the drawable cannot be loaded, the text keeps its "\r" characters and gets no
        // spacers.
        if (spaceDrawable != null) {
            // 设置图片的大小，这里假设1*paragraphSpacing的尺寸，可以根据需要调整
            spaceDrawable.setBounds(0, 0, 1, (int) (paragraphSpacing * density)); // 使用 px 作为单位，1 代表图片的宽度，paragraphSpacing 是图片的高度
            // Each span covers index+1 to index+2, which is the inserted "\r", so the image stands
            // in for it. With pairs at 1 and 4, the spans are [2,3) and [5,6), and all of them
            // share one drawable with the same bounds.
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
        // The check-more tap is reported before the URL is checked, so the report is scheduled
        // even when linkUrl is empty.
        Map<String, String> params = new HashMap<>();
        params.put("intention", "search_text");
        DataReportUtil.getInstance().scheduleReport("034|001|01|032", params);
        if (!TextUtils.isEmpty(linkUrl)) {
            // Marks the full-screen state as animating, sets the recognize type to 1 and
            // dispatches an open-URL payload built from linkUrl; the animating flag is set again
            // after the dispatch.
            FullScreenStateHolder.getInstance().setAnimating(true);
            SmartVoiceManager.getInstance().isSpeaking();
            SmartVoiceManager.getInstance().onRecognizeType(1);
            PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildOpenUrl(linkUrl));
            FullScreenStateHolder.getInstance().setAnimating(true);
        }
    }
}
