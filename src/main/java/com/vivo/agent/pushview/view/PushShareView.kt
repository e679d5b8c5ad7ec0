/*
 * A share panel that sends a picture to one of two chat targets through PushViewActivity2 and then
 * hides itself. Each target button checks that the chat package is installed, then hides the panel
 * and asks the activity to share; otherwise it offers an install dialog. A message is dispatched
 * either way. setVisibility does the main work: showing the panel removes the floating view, and
 * hiding restores it, clears the image and lets the activity run any pending share.
 */
package com.vivo.agent.pushview.view

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.util.AppIconManager
import com.vivo.agent.base.util.DensityUtils
import com.vivo.agent.base.util.VigourThemeUtil
import com.vivo.agent.floatwindow.manager.FloatWindowManager
import com.vivo.agent.util.ActionReportUtil
import com.vivo.agent.util.LogUtils2
import com.vivo.agent.view.PushViewActivity2
import com.vivo.agent.view.custom.ComRoundImageView

class PushShareView  @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    var exist = false
    var mIPushView: PushViewActivity2? = null

    init {
        // When the context is not that activity this is null and every activity call below is
        // skipped.
        mIPushView = context as? PushViewActivity2
        LogUtils2.info("PushShareView", " " + (null == mIPushView))
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<LinearLayout>(R.id.wechat_friends)!!.setOnClickListener {
            if(AppIconManager.getInstance().isPackageInstalled("com.tencent.mm")) {
                visibility = View.GONE
                // Here the panel is hidden first, so performPendingShare runs before share is
                // called.
                mIPushView?.share("wechat_friends")
            } else {
                showInstallDialog(context.getString(R.string.wechat_friends))
            }
            // Dispatched whether or not the package is installed: "1" for friends, "2" for
            // moments.
            mIPushView?.dispatchMessage("1")
        }
        findViewById<LinearLayout>(R.id.wechat_moments)!!.setOnClickListener {
            if(AppIconManager.getInstance().isPackageInstalled("com.tencent.mm")) {
                mIPushView?.share("wechat_moments")
                visibility = View.GONE
            } else {
                showInstallDialog(context.getString(R.string.wechat_friends))
            }
            mIPushView?.dispatchMessage("2")
        }
        findViewById<ImageView>(R.id.closeIv)!!.setOnClickListener {
            visibility = View.GONE
        }

        // Top padding equal to the status bar height keeps the title below it.
        findViewById<LinearLayout>(R.id.shareTitleLl)?.setPadding(0, DensityUtils.getStatusBarHeight(AgentApplication.getContext()), 0, 0)
    }

    fun hideIfExist() {
        if (exist) {
            visibility = View.GONE
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Only VISIBLE sets exist; INVISIBLE clears it and matches neither branch below.
        exist = visibility == View.VISIBLE

        when (visibility) {
            VISIBLE -> {
                FloatWindowManager.getInstance().removeJoviFloatView()
            }
            GONE -> {
                FloatWindowManager.getInstance().createJoviFloatView()
                findViewById<ComRoundImageView>(R.id.share_image)?.setImageBitmap(null)
                // Runs on every hide, including the close button and hideIfExist.
                mIPushView?.performPendingShare()
            }
        }
    }

    fun setShareImage(bitmap: Bitmap) {
        findViewById<ComRoundImageView>(R.id.share_image)?.setImageBitmap(bitmap)
    }

    private fun showInstallDialog(appName: String) {
        val builder = AlertDialog.Builder(
            context,
            VigourThemeUtil.getAlertDialogStyle()
        ).setTitle(context.getString(R.string.tip)).setCancelable(false)
        // The app name is inserted into the install_recommend text; the positive button opens an
        // app store search for that name.
        val message = String.format(context.getString(R.string.install_recommend), appName)
        builder.setMessage(message)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.install) { dialog, _ ->
                ActionReportUtil.jumpToAppStoreSearch(context, appName, "03", "2")
                dialog.dismiss()
            }
            .create()
            .show()
    }
}
