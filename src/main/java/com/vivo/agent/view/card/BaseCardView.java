/*
 * Base LinearLayout for cards. It keeps the context, style and container type, and for full-screen
 * style outside chat mode it adds a CommonHeader at the top, which bindCardData fills from the
 * card data. Subclasses call setCardStyle first, which fixes the orientation and may add the
 * header, and then bindCardData; the header helpers return early when no header was added. It also
 * supplies the shared content background, forwards answer text to an AnswerTextUpdater, and on
 * tablets calls onOrientationChanged when the orientation changes.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.WeatherCardData;
import com.vivo.agent.view.card.newbase.CardView;

public class BaseCardView extends LinearLayout implements CardView {
    /**
     * Set only by the layout-id constructor.
     */
    protected View inflatedView;
    protected Context context;
    protected int cardStyle = 0;
    /** The same style under the names some cards read it by. */
    protected int mCardStyle = 0;
    protected int mCardContainerType = 0;
    /** The container type under the names some cards read it by. */
    protected int cardContainerType = 0;
    protected int cardType = 0;
    protected int mDisplayMode = 0;
    /**
     * Stays -1 until onFinishInflate records the current orientation; onConfigurationChanged
     * compares against this value.
     */
    private int lastOrientation = -1;

    private CommonHeader header;
    /** The header under the name the little-sleep card reads its answer line by. */
    protected CommonHeader answerView;
    protected int layoutId;
    private AnswerTextUpdater answerUpdater;

    public BaseCardView(Context context) {
        super(context);
        this.context = context;
    }

    public BaseCardView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        this.context = context;
    }

    public BaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Inflates layoutId with parent for its layout params but without attaching, then adds the
     * result as this card's own child.
     */
    public BaseCardView(Context context, ViewGroup parent, int layoutId) {
        super(context);
        this.context = context;
        this.layoutId = layoutId;
        inflatedView = LayoutInflater.from(context).inflate(this.layoutId, parent, false);
        addView(inflatedView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        lastOrientation = getResources().getConfiguration().orientation;
    }

    @Override
    public void setCardStyle(int cardStyle) {
        this.setOrientation(LinearLayout.VERTICAL);
        this.cardStyle = cardStyle;
        this.mCardStyle = cardStyle;
        // The header exists only for style 1 with chat mode off, so in chat mode header stays null
        // and the header methods return early.
        if (cardStyle == 1 && !ChatViewStatusManager.getInstance().isChatModelEnabled()) {
            addHeader();
        }
    }

    /**
     * Added at index 0 so the header comes first in the vertical order, above content inflated
     * from stubs.
     */
    private void addHeader() {
        header = new CommonHeader(context);
        answerView = header;
        addView(header, 0);
    }

    @Override
    public void bindCardData(BaseCardData data) {
        setHeadViewData(data);
        if (!(data instanceof WeatherCardData)) {
        }
    }

    private void setHeadViewData(BaseCardData data) {
        if (header == null) {
            return;
        }
        // The listed card types have the header removed from the layout instead of filled. The
        // header field still refers to it, so later header calls update a view that is no longer
        // shown.
        switch (data.getCardType()) {
            case 66:
            case 67:
            case 69:
            case 68:
            case 70:
            case 72:
            case 73:
            case 74:
            case 76:
            case 77:
            case 81:
            case 78:
            case 79:
                removeView(header);
                break;
            default:
                header.setHeadViewData(data);
                break;
        }
    }

    public void updateHeader(BaseCardData data) {
        setHeadViewData(data);
    }

    @Override
    public void setHeaderTitle(String titleText) {
        if (header == null) {
            return;
        }
        header.setCommandText(titleText);
    }

    @Override
    public void resetHeader() {
        if (header == null) {
            return;
        }
        header.updateTheme();
    }

    @Override
    public void setBottomTransPadding(int bottom) {
        setPadding(0, 0, 0, bottom);
    }

    @Override
    public void setCommonHeaderMarginTop(int margin) {
        if (header != null) {
            // The cast holds because addHeader adds the header to this LinearLayout.
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) header.getLayoutParams();
            layoutParams.topMargin = margin;
            header.setLayoutParams(layoutParams);
        }
    }

    protected Drawable getCommonContentBackground() {
        return new CommonContentDrawable();
    }

    /**
     * The id is looked up inside this card.
     */
    protected void applyBackground(boolean enable, int id) {
        if (!enable) {
            return;
        }
        applyBackground(enable, findViewById(id));
    }

    /** applyBackground under the name some cards call it by. */
    protected void setCardBackground(boolean enable, View view) {
        applyBackground(enable, view);
    }

    protected void applyBackground(boolean enable, View view) {
        if (!enable) {
            return;
        }
        if (view != null) {
            view.setBackground(getCommonContentBackground());
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only tablets react, and only when the orientation differs from the last one recorded.
        if (DeviceUtils.isTablet() && lastOrientation != newConfig.orientation) {
            lastOrientation = newConfig.orientation;
            onOrientationChanged();
        }
    }

    /** The window the card sits in (0 float, 1 full screen, 2 flip outer screen). */
    @Override
    public void setContainerType(int containerType) {
        this.mCardContainerType = containerType;
        this.cardContainerType = containerType;
        // The same value goes into all four fields, so subclasses agree whichever name they read.
        this.cardType = containerType;
        this.mDisplayMode = containerType;
    }

    /** The header setCardStyle added (style 1), or null. */
    public CommonHeader getCommonHeader() {
        return header;
    }

    /** Tells the page the card's status bar style changed; cards with a style of their own override it. */
    public void reportStyleChange() {
    }

    /** The style setCardStyle gave (0 float, 1 full screen, 2 flip outer screen). */
    public int getStyle() {
        return cardStyle;
    }

    public boolean hasPendingContent() {
        return false;
    }

    @Override
    public boolean handleGroupClick(ViewGroup group) {
        return false;
    }

    @Override
    public void setiUpdateAnswerTextFromCardView(AnswerTextUpdater updater) {
        this.answerUpdater = updater;
    }

    /**
     * Does nothing when no updater has been set.
     */
    public void sendAnswerText(String strClickContent){
        if(answerUpdater!=null) answerUpdater.updateAnswerText(strClickContent);
    }

    @Override
    public void onCardShown() {

    }

    public void onContentText(String text) {
    }
}
