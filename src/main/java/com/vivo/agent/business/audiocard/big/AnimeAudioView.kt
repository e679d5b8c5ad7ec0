package com.vivo.agent.business.audiocard.big

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.vivo.agent.R
import com.vivo.agent.model.bean.HotComandBean

/**
 * The float window's anime audio card: the H5 animation of AnimeAudioManager on top, and, once
 * the result is shown, the recommended commands under it.
 */
class AnimeAudioView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var webContainer: FrameLayout? = null
    private var commandContainer: LinearLayout? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        webContainer = findViewById(R.id.anime_audio_web_container)
        commandContainer = findViewById(R.id.anime_audio_command_list)
    }

    /** Puts the animation's WebView into this card; the commands stay hidden until showResult. */
    fun startAnim() {
        val container = webContainer ?: return
        commandContainer?.visibility = View.GONE
        val webView = AnimeAudioManager.instance.getWebView() ?: return
        (webView.parent as? ViewGroup)?.removeView(webView)
        container.removeAllViews()
        container.addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    fun setCommandList(commands: List<HotComandBean>?) {
        val container = commandContainer ?: return
        container.removeAllViews()
        commands?.forEach { command ->
            val text = TextView(context)
            text.text = command.content
            container.addView(text)
        }
    }

    fun showResult() {
        commandContainer?.let { it.visibility = if (it.childCount > 0) View.VISIBLE else View.GONE }
    }
}
