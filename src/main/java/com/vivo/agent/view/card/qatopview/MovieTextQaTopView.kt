/*
 * Fills the top section of a question-and-answer card: a title, a ceiling title and subtitle, and
 * one poster loaded into both a foreground and a background image. A tap on the foreground image
 * becomes an open-link request built from the links and session of the bound data, and with no
 * link a tap does nothing. Expansion and scroll alpha, set through setExpanded and setAlpha2, both
 * drive the same two visibility helpers that toggle the background image and the title shadow,
 * with the shadow kept hidden in night mode.
 */
package com.vivo.agent.view.card.qatopview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.util.FontsUtils
import com.vivo.agent.base.util.ImageLoader
import com.vivo.agent.model.carddata.BaikeQaCardData
import com.vivo.agent.model.carddata.BaseCardData
import com.vivo.agent.speech.PayloadBuilder
import com.vivo.agent.speech.PayloadSender
import com.vivo.agent.util.LogUtils
import com.vivo.agent.view.custom.RadiusImageView
import com.vivo.aisdk.net.payload.impl.VerticalsPayload
import org.json.JSONException

class MovieTextQaTopView @JvmOverloads constructor(
    context: Context,
    attrs:
    AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), QaTopCard {

    /**
     * Stored by setClickListener; the image tap handler below does not go through it.
     */
    private var listener: QaTopClickListener? = null

    /**
     * Both links are reassigned on every bind and read by the tap handler when tapped, so a tap
     * uses the latest bind's links.
     */
    private var h5Link: String? = null

    private var hapLink: String? = null

    override fun setClickListener(listener: QaTopClickListener?) {
        this.listener = listener
    }

    override fun bindCardData(data: BaseCardData?) {
        // Precondition: data must be a non-null BaikeQaCardData, otherwise the cast throws before
        // any view is touched.
        data as BaikeQaCardData

        findViewById<TextView>(R.id.top_view_text).text = data.title
        findViewById<TextView>(R.id.ceiling_title).text = data.ceilingTitle
        findViewById<TextView>(R.id.ceiling_subtitle).text = data.ceilingSubtitle
        FontsUtils.applyFontWeight75(findViewById(R.id.top_view_text))
        FontsUtils.applyFontWeight70(findViewById(R.id.ceiling_title))

        // The same poster feeds both images, with the same pair of fallback drawables.
        ImageLoader.getInstance().loadImageWithFlag(
            context, data.poster, findViewById(R.id.top_view_image),
            R.drawable.shape_all_img_default_background, R.drawable.layer_list_img_default_3, false
        )
        ImageLoader.getInstance().loadImageWithFlag(
            context, data.poster, findViewById(R.id.topImageBackground),
            R.drawable.shape_all_img_default_background, R.drawable.layer_list_img_default_3, false
        )
        // An absent key reads as an empty string, so the image always gets a new click listener
        // bound to the current links and session.
        try {
            h5Link = data.topClickLink.optString("h5Link")
            hapLink = data.topClickLink.optString("hapLink")
            findViewById<RadiusImageView>(R.id.top_view_image).setOnClickListener {
                // The quick-app link wins over the web link
                val payload: VerticalsPayload? = when {
                    !hapLink.isNullOrEmpty() -> {
                        // The session id comes from the bound data, so the request carries the
                        // session of the bind that set this handler.
                        PayloadBuilder.buildOpenUrlWithSession(hapLink, data.hybridCardData.sessionId)
                    }
                    !h5Link.isNullOrEmpty() -> {
                        PayloadBuilder.buildOpenUrlWithSession(h5Link, data.hybridCardData.sessionId)
                    }
                    else -> {
                        null
                    }
                }
                // With both links empty no payload is built and the tap is ignored.
                if (payload != null) {
                    PayloadSender.dispatch(payload)
                }
            }
        } catch (exception: JSONException) {
            // Only JSON errors are caught and logged; the texts and images set above keep their
            // new values.
            LogUtils.e("MovieTextQaTopView", "", exception)
        }
    }

    /**
     * Expanded hides both layers; collapsed shows the background and shows the shadow only outside
     * night mode.
     */
    override fun setExpanded(expand: Boolean) {
        if (expand) {
            setTitleShadowVisible(false)
            setTopBackgroundVisible(false)
        } else {
            setTopBackgroundVisible(true)
            setTitleShadowVisible(!isNightMode())
        }
    }

    override fun setAlpha2(alpha: Float) {
        // An alpha of 1 or more hides both layers, and anything lower shows them as in the
        // collapsed state. NaN matches neither branch, so visibility stays as it was.
        when {
            alpha >= 1f -> {
                setTopBackgroundVisible(false)
                setTitleShadowVisible(false)
            }
            alpha < 1f -> {
                setTopBackgroundVisible(true)
                setTitleShadowVisible(!isNightMode())
            }
        }
    }

    private fun setTitleShadowVisible(visible: Boolean) {
        // Visibility changes only when it differs. Hiding uses INVISIBLE, so layout space is kept,
        // and a GONE shadow stays GONE when asked to hide.
        if (findViewById<ImageView>(R.id.title_shadow).visibility == View.VISIBLE) {
            if (!visible) {
                findViewById<ImageView>(R.id.title_shadow).visibility = View.INVISIBLE
            }
        } else {
            if (visible) {
                findViewById<ImageView>(R.id.title_shadow).visibility = View.VISIBLE
            }
        }
    }

    private fun setTopBackgroundVisible(visible: Boolean) {
        // Same rule as setTitleShadowVisible, applied to the background image.
        if (findViewById<ImageView>(R.id.topImageBackground).visibility == View.VISIBLE) {
            if (!visible) {
                findViewById<ImageView>(R.id.topImageBackground).visibility = View.INVISIBLE
            }
        } else {
            if (visible) {
                findViewById<ImageView>(R.id.topImageBackground).visibility = View.VISIBLE
            }
        }
    }

    private fun isNightMode(): Boolean {
        // Reads the night_mode flag through the application context, so that context's
        // configuration decides the answer, not this view's.
        return AgentApplication.getContext().resources.getBoolean(R.bool.night_mode)
    }
}
