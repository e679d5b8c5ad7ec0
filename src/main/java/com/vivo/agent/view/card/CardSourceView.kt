/*
 * Shows a card's source row: an icon and name, a "more" text with an arrow, and a bottom text. It
 * inflates view_card_source, then reads a card style from XML. The style sets margins, text colors
 * and sizes, and also decides the height written when the view is attached. Public setters change
 * texts, visibility, colors and the click handler, and announceTalkback builds an accessibility
 * click action from the current name. cardHeight is shared by init, applyFlipOutsideStyle,
 * setViewHeight and onAttachedToWindow, and its value at attach time wins for styled views.
 */
package com.vivo.agent.view.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.vivo.agent.R
import com.vivo.agent.base.device.DeviceUtils
import com.vivo.agent.util.AccessibilityUtil
import com.vivo.agent.util.AppLauncher

class CardSourceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * These lookups wait until first access; by then init has inflated the layout, so they find
     * the inflated children.
     */
    private val imageViewIcon by lazy { findViewById<AppCompatImageView>(R.id.appCompatImageViewIcon) }
    private val textViewName by lazy { findViewById<AppCompatTextView>(R.id.appCompatTextViewName) }
    private val textShowMore by lazy { findViewById<AppCompatTextView>(R.id.appCompatTextViewMore) }

    /**
     * Set only in init from the XML attribute; onAttachedToWindow reads it to decide whether to
     * force cardHeight.
     */
    private var cardStyle: Int = -1

    /**
     * Target of the accessibility action built in announceTalkback; findViewById leaves it null if
     * the layout has no app_card_layout.
     */
    private var appCardLayout: View? = null

    /**
     * Whatever this view's init, flip-outside style or setViewHeight call wrote last is what it
     * applies on attach when styled.
     */
    private var cardHeight = 0

    init {
        // Inflation must come first, because every findViewById below and in the style methods
        // needs these children.
        View.inflate(context, R.layout.view_card_source, this)

        // Starting params are full width at the default height; onAttachedToWindow later rewrites
        // only the height, and only for styled views.
        val lp = LayoutParams(LayoutParams.MATCH_PARENT, context.resources.getDimensionPixelSize(R.dimen.card_source_height))
        layoutParams = lp

        appCardLayout = findViewById(R.id.app_card_layout)

        // The height starts at the default before any style can override it.
        cardHeight = context.resources.getDimensionPixelSize(R.dimen.card_source_height)
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.CardSourceView)
            // attribute index 1 holds the card style
            if (array.hasValue(1)) {
                // Values outside 0..3 apply no style, but they still differ from -1, so the default
                // height is forced on attach.
                cardStyle = array.getInt(1, -1)
                // Mapping: 0 is float, 2 is flip outside, and both 1 and 3 go to
                // setFullScreenStyle, with 3 passing true for the weather variant.
                if (cardStyle==0){
                    applyFloatStyle()
                }
                else if (1 ==cardStyle) {
                    setFullScreenStyle(false)
                }
                else if (2 == cardStyle) {
                    applyFlipOutsideStyle()
                }
                else if (3 == cardStyle) {
                    setFullScreenStyle(true)
                }
            }
            // Recycled once the style is read; the TypedArray is not used after this.
            array.recycle()
        }
    }

    /**
     * Gives the float look: the content is inset by the float spacing, the card's top and bottom
     * margins are cleared and the three texts are recolored. The height is left alone, so attach
     * uses the default unless setViewHeight changed it.
     */
    private fun applyFloatStyle() {
        var cardLayoutParams = findViewById<CardView>(R.id.cardView).layoutParams as MarginLayoutParams

        val horizontalSpace = context.resources.getDimensionPixelSize(R.dimen.float_card_content_horizontal_space)
        cardLayoutParams.marginStart = horizontalSpace
        cardLayoutParams.topMargin = 0
        cardLayoutParams.bottomMargin = 0
        // Reassigning the params makes the view request a new layout with the changed margins.
        findViewById<CardView>(R.id.cardView).layoutParams= cardLayoutParams

        var bottomTextParams = findViewById<AppCompatTextView>(R.id.bottomText).layoutParams as MarginLayoutParams
        bottomTextParams.marginEnd = horizontalSpace
        findViewById<AppCompatTextView>(R.id.bottomText).layoutParams = bottomTextParams

        var moreIconParams = findViewById<AppCompatImageView>(R.id.appCompatImageViewMore).layoutParams as MarginLayoutParams
        // Subtracting the icon's paddingEnd makes margin plus padding equal the spacing, so the
        // arrow's visible edge ends where bottomText does. For example, 16px spacing and 6px
        // padding give a 10px marginEnd.
        moreIconParams.marginEnd = horizontalSpace - findViewById<AppCompatImageView>(R.id.appCompatImageViewMore).paddingEnd
        findViewById<AppCompatImageView>(R.id.appCompatImageViewMore).layoutParams = moreIconParams

        var color = ContextCompat.getColor(context, R.color.card_source_float_text_color)
        findViewById<AppCompatTextView>(R.id.appCompatTextViewName).setTextColor(color)
        findViewById<AppCompatTextView>(R.id.appCompatTextViewMore).setTextColor(color)
        findViewById<AppCompatTextView>(R.id.bottomText).setTextColor(color)
    }

    /**
     * Gives the flip-outside look: float spacing, a smaller source height, the "out" text color, a
     * 12dp icon and no font padding on the name. Unlike the float style, the card's top and bottom
     * margins are kept.
     */
    private fun applyFlipOutsideStyle() {
        // Overrides the height that onAttachedToWindow applies.
        cardHeight = context.resources.getDimensionPixelSize(R.dimen.flip_outside_card_source_height)
        var cardLayoutParams = findViewById<CardView>(R.id.cardView).layoutParams as MarginLayoutParams

        val horizontalSpace = context.resources.getDimensionPixelSize(R.dimen.float_card_content_horizontal_space)
        cardLayoutParams.marginStart = horizontalSpace
        findViewById<CardView>(R.id.cardView).layoutParams= cardLayoutParams


        var textNameParams = findViewById<AppCompatTextView>(R.id.appCompatTextViewName).layoutParams as MarginLayoutParams
        // The name's start margin uses the media_card_singer_margin_top dimension.
        textNameParams. marginStart = context.resources.getDimensionPixelSize(R.dimen.media_card_singer_margin_top)
        findViewById<AppCompatTextView>(R.id.appCompatTextViewName).layoutParams = textNameParams

        var bottomTextParams = findViewById<AppCompatTextView>(R.id.bottomText).layoutParams as MarginLayoutParams
        bottomTextParams.marginEnd = horizontalSpace
        findViewById<AppCompatTextView>(R.id.bottomText).layoutParams = bottomTextParams

        var moreIconParams = findViewById<AppCompatImageView>(R.id.appCompatImageViewMore).layoutParams as MarginLayoutParams
        moreIconParams.marginEnd = horizontalSpace - findViewById<AppCompatImageView>(R.id.appCompatImageViewMore).paddingEnd
        findViewById<AppCompatImageView>(R.id.appCompatImageViewMore).layoutParams = moreIconParams

        var color = ContextCompat.getColor(context, R.color.card_source_out_text_color)
        findViewById<AppCompatTextView>(R.id.appCompatTextViewName).setTextColor(color)
        findViewById<AppCompatTextView>(R.id.appCompatTextViewMore).setTextColor(color)
        findViewById<AppCompatTextView>(R.id.bottomText).setTextColor(color)
        // The 12dp size is converted with DeviceUtils.getFlipContext(), not this view's context.
        // The params are edited in place without setLayoutParams; from init this happens before
        // the first layout.
        findViewById<AppCompatImageView>(R.id.appCompatImageViewIcon).layoutParams.height = AppLauncher.dpToPxWithContext(12.0f, DeviceUtils.getFlipContext())
        findViewById<AppCompatImageView>(R.id.appCompatImageViewIcon).layoutParams.width = AppLauncher.dpToPxWithContext(12.0f, DeviceUtils.getFlipContext())
        findViewById<AppCompatTextView>(R.id.appCompatTextViewName).includeFontPadding = false
    }

    /**
     * isWeatherStyle (style 3) keeps the card's start margin and bottomText's end margin, and uses
     * float spacing and the float text color. Otherwise the full-screen spacing and color are
     * used. Of the styles, only this one ends by building the accessibility action.
     */
    private fun setFullScreenStyle(isWeatherStyle: Boolean) {
        val cardViewLayoutParams = findViewById<CardView>(R.id.cardView).layoutParams as MarginLayoutParams
        var horizontalSpace = context.resources.getDimensionPixelSize(R.dimen.full_card_content_horizontal_space)
        val ivMorePaddingHorizontal = context.resources.getDimensionPixelSize(R.dimen.card_source_iv_more_padding_horizontal)
        val moreTextMarginEnd = context.resources.getDimensionPixelSize(R.dimen.card_source_more_margin_end)

        if (!isWeatherStyle) {
            cardViewLayoutParams.marginStart = horizontalSpace
        }
        // Both variants clear the card's top and bottom margins.
        cardViewLayoutParams.topMargin = 0
        cardViewLayoutParams.bottomMargin = 0
        findViewById<CardView>(R.id.cardView).layoutParams = cardViewLayoutParams

        if (!isWeatherStyle) {
            var bottomTextParams = findViewById<AppCompatTextView>(R.id.bottomText).layoutParams as MarginLayoutParams
            bottomTextParams.marginEnd = horizontalSpace
            findViewById<AppCompatTextView>(R.id.bottomText).layoutParams = bottomTextParams
        }

        val ivMoreParams = findViewById<AppCompatImageView>(R.id.appCompatImageViewMore).layoutParams as MarginLayoutParams
        ivMoreParams.marginEnd =
            if (isWeatherStyle) {
                // For the weather variant, horizontalSpace is replaced here only for the arrow's
                // margin; nothing after this reads it.
                horizontalSpace = context.resources.getDimensionPixelSize(R.dimen.float_card_content_horizontal_space)

                (horizontalSpace - findViewById<AppCompatImageView>(R.id.appCompatImageViewMore).paddingEnd)
            }
            else
                (horizontalSpace - findViewById<AppCompatImageView>(R.id.appCompatImageViewMore).paddingEnd)
        // Top and bottom padding take card_source_iv_more_padding_horizontal; left and right keep
        // their current values.
        findViewById<AppCompatImageView>(R.id.appCompatImageViewMore).setPadding(
            findViewById<AppCompatImageView>(R.id.appCompatImageViewMore).paddingLeft,
            ivMorePaddingHorizontal,
            findViewById<AppCompatImageView>(R.id.appCompatImageViewMore).paddingRight,
            ivMorePaddingHorizontal)
        findViewById<AppCompatImageView>(R.id.appCompatImageViewMore).layoutParams = ivMoreParams

        val moreParams = findViewById<AppCompatTextView>(R.id.appCompatTextViewMore).layoutParams as MarginLayoutParams
        // The "more" text's end margin is fixed to card_source_more_margin_end in both variants.
        moreParams.setMarginEnd(moreTextMarginEnd)
        findViewById<AppCompatTextView>(R.id.appCompatTextViewMore).layoutParams = moreParams

        var color = if (isWeatherStyle)ContextCompat.getColor(context,R.color.card_source_float_text_color)
        else ContextCompat.getColor(context,R.color.card_source_full_screen_text_color)
        findViewById<AppCompatTextView>(R.id.appCompatTextViewName).setTextColor(color)
        findViewById<AppCompatTextView>(R.id.appCompatTextViewMore).setTextColor(color)
        findViewById<AppCompatTextView>(R.id.bottomText).setTextColor(color)
        // Called from init, this reads whatever name text the inflated layout holds, so callers
        // rebuild it through refreshView once they set the name.
        announceTalkback()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Unstyled views (-1) keep the height their parent gave them. Styled views take their
        // cardHeight as it is at attach time.
        if (cardStyle != -1) {
            val lp = this.layoutParams
            if (lp != null) {
                lp.height = cardHeight
                // Reassigning requests a layout at the new height. For example, style 2 attaches
                // at flip_outside_card_source_height unless setViewHeight replaced it first.
                layoutParams = lp
            }
        }
    }

    /**
     * The "more" text and the arrow share one listener, and the listener gets the view that was
     * tapped. With null, handlers are still installed, so both views become clickable but a tap
     * does nothing.
     */
    fun setCheckMoreClickListener(onClickListener: OnClickListener?) {

        for (view in arrayOf<View>(
            findViewById(R.id.appCompatTextViewMore),
            findViewById<AppCompatImageView>(R.id.appCompatImageViewMore) )) {
            view.setOnClickListener { v -> dispatchClick(onClickListener, v) }
        }
    }

    private fun dispatchClick(onClickListener: OnClickListener?, v: View) {
        onClickListener?.onClick(v)
    }

    /**
     * The check-more group and bottomText are never left visible together: this always hides
     * bottomText, even when the group is hidden too.
     */
    fun setCheckMoreVisibility(isVisibility: Boolean){
        findViewById<Group>(R.id.groupCheckMore).visibility = if(isVisibility) VISIBLE else GONE
        findViewById<AppCompatTextView>(R.id.bottomText).visibility = GONE
    }

    /**
     * Sets the "more" text, not the bottom text.
     */
    fun setRithtText(text:String?){
        findViewById<AppCompatTextView>(R.id.appCompatTextViewMore).text = text
    }

    /**
     * These getters return the lazily found children so callers can set content directly.
     */
    fun getImageViewIcon():ImageView{
        return imageViewIcon
    }

    fun getTextViewName(): TextView{
        return textViewName
    }

    fun getTextShowMore(): TextView{
        return textShowMore
    }

    /**
     * Public entry to the float look after construction; cardStyle is not changed, so attach-time
     * height handling stays as init left it.
     */
    fun setFloatStyle() {
        applyFloatStyle()
    }

    /** Call after the name or icon changed: the spoken label follows the new name. */
    fun updateSourceLayout() {
        refreshView()
    }

    /** Call after the name or icon changed: the spoken label follows the new name. */
    fun refreshView() {
        announceTalkback()
    }

    /**
     * The label is talkback_source formatted with the name text read at call time, set as an
     * ACTION_CLICK custom action on appCardLayout and labelled talkback_jump.
     */
    fun announceTalkback(){
        AccessibilityUtil.setCustomAction(
            appCardLayout, resources.getString(R.string.talkback_source, findViewById<AppCompatTextView>(R.id.appCompatTextViewName).text.toString()),
            "", AccessibilityNodeInfo.ACTION_CLICK,
            resources.getString(R.string.talkback_jump)
        )
    }

    fun setBottomText(text:String?){
        findViewById<AppCompatTextView>(R.id.bottomText).text = text
    }

    /**
     * The size goes through TextView's default unit, sp.
     */
    fun setBottomTextStyle(color:Int,size:Float){
        findViewById<AppCompatTextView>(R.id.bottomText).setTextColor(color)
        findViewById<AppCompatTextView>(R.id.bottomText).textSize = size
    }

    /**
     * This only stores the value. It takes effect at the next attach, only for styled views.
     */
    fun setViewHeight(h:Int){
        cardHeight = h
    }

    /**
     * Mirrors setCheckMoreVisibility: showing or hiding bottomText always hides the check-more
     * group.
     */
    fun setBottomTextVisibility(isvi:Boolean){
        findViewById<AppCompatTextView>(R.id.bottomText).visibility = if(isvi) VISIBLE else GONE
        findViewById<Group>(R.id.groupCheckMore).visibility = GONE
    }

    /**
     * Unlike applyFloatStyle, this uses the float_source_text_color resource, leaves bottomText
     * and margins untouched, and swaps the arrow drawable.
     */
    fun applyFloatColors() {
        val color = context.getColor(R.color.float_source_text_color)
        findViewById<AppCompatTextView>(R.id.appCompatTextViewName).setTextColor(color)
        findViewById<AppCompatTextView>(R.id.appCompatTextViewMore).setTextColor(color)
        findViewById<AppCompatImageView>(R.id.appCompatImageViewMore).setImageResource(R.drawable.card_buttom_arrow)
    }

    /**
     * Same as applyFloatColors but with the flip-outside text color.
     */
    fun applyOutColors() {
        val color = context.getColor(R.color.card_source_out_text_color)
        findViewById<AppCompatTextView>(R.id.appCompatTextViewName).setTextColor(color)
        findViewById<AppCompatTextView>(R.id.appCompatTextViewMore).setTextColor(color)
        findViewById<AppCompatImageView>(R.id.appCompatImageViewMore).setImageResource(R.drawable.card_buttom_arrow)
    }


}
