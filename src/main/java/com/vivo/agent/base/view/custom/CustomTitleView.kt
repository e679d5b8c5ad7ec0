/*
 * Builds a title bar from an inflated layout with a start icon, an end icon and a title text.
 * Construction sets bar height and icon margins by ROM version and tablet status, then reads the
 * top running activity's meta-data to decide whether white night tinting is allowed. That flag
 * drives updateIconTint, which runs at construction and again on each configuration change, right
 * after the margin update. Setting a title on newer ROMs centers it across the bar and shows a
 * shadow view.
 */
package com.vivo.agent.base.view.custom

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vivo.agent.base.R
import com.vivo.agent.base.device.DeviceUtils
import com.vivo.agent.base.util.FontsUtils
import com.vivo.agent.base.util.RomVersionUtil
import com.vivo.agent.base.util.SpecialStateBaseUtil

/**
 * 标题栏组件
 */
open class CustomTitleView @Throws(PackageManager.NameNotFoundException::class) @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Defaults to true. The constructor overwrites it from the top activity's meta-data when that
     * is present, and callers can change it and then call updateIconTint again.
     */
    var allowActNightMode = true

    companion object {}

    init {
        // Inflation must come first, because every later lookup by id in this view needs these
        // children to exist.
        inflate(context, R.layout.custom_title_view_layout, this)
        if (RomVersionUtil.isRomAtLeast13()) {
            val height = resources.getDimensionPixelOffset(R.dimen.title_view_height_os2)
            // Tablets use a separate pad dimension, and other devices use the os2 height.
            val titleViewHeight = if (DeviceUtils.isTablet()) {
                resources.getDimensionPixelSize(R.dimen.title_view_height_os2_pad)
            } else {
                height
            }
            findViewById<ConstraintLayout>(R.id.toolBar).setLayoutParams(
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    titleViewHeight
                )
            )
        }
        updateMargins()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the top task is requested. Its top activity may be null, and then the night-mode
        // flag keeps its default.
        val topActivity = activityManager.getRunningTasks(1)[0].topActivity
        // 读取当前顶部 Activity 的 meta-data，判断是否支持夜间模式
        val activityInfo: ActivityInfo? = if (topActivity == null) {
            null
        } else {
            context.packageManager.getActivityInfo(topActivity, PackageManager.GET_META_DATA)
        }
        if (activityInfo != null && activityInfo.metaData != null) {
            // A missing key counts as supported, so only an explicit false turns off white
            // tinting.
            allowActNightMode =
                activityInfo.metaData.getBoolean("android.vivo_nightmode_support", true)
        }
        updateIconTint()
    }

    /**
     * Picks the pad or phone margin dimensions for the start and end icons, then assigns the
     * params again so the change takes effect on the next layout.
     */
    private fun updateMargins() {
        val paramsLeft = findViewById<AppCompatImageView>(R.id.appCompatImageViewStart).layoutParams
                as ConstraintLayout.LayoutParams
        val paramsRight = findViewById<AppCompatImageView>(R.id.appCompatImageViewEnd).layoutParams
                as ConstraintLayout.LayoutParams
        if (DeviceUtils.isTablet()) {
            paramsLeft.marginStart =
                resources.getDimensionPixelSize(R.dimen.custom_title_view_margin_start_pad)
            paramsRight.marginEnd =
                resources.getDimensionPixelSize(R.dimen.custom_title_view_margin_end_pad)
        } else {
            paramsLeft.marginStart =
                resources.getDimensionPixelSize(R.dimen.custom_title_view_margin_start)
            paramsRight.marginEnd =
                resources.getDimensionPixelSize(R.dimen.custom_title_view_margin_end)
        }
        findViewById<AppCompatImageView>(R.id.appCompatImageViewStart).layoutParams = paramsLeft
        findViewById<AppCompatImageView>(R.id.appCompatImageViewEnd).layoutParams = paramsRight
    }

    /**
     * 设置标题文字
     */
    fun setTitleText(str: String?) {
        // Null or empty text is ignored, so the current title and its layout stay as they are.
        if (TextUtils.isEmpty(str)) return
        findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle).text = str
        if (RomVersionUtil.isRomAtLeast13()) {
            val paramsTitle =
                findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle).layoutParams as ConstraintLayout.LayoutParams
            // Clearing startToEnd and pinning both sides to the parent detaches the title from the
            // view it followed and centers it between the parent edges.
            paramsTitle.startToEnd = -1
            paramsTitle.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            paramsTitle.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle).layoutParams = paramsTitle
            FontsUtils.applyFontWeight75(findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle) as TextView)
            findViewById<FrameLayout>(R.id.appCompatTextViewTitleShadow).visibility = VISIBLE
        }
    }

    /**
     * 获取返回按钮
     */
    fun getBackView(): View {
        return findViewById(R.id.appCompatImageViewStart)
    }

    /**
     * 获取创建按钮
     */
    fun getCreateView(): View {
        // Getting the end icon also makes it visible, so callers need not show it separately.
        findViewById<AppCompatImageView>(R.id.appCompatImageViewEnd).visibility = VISIBLE
        return findViewById(R.id.appCompatImageViewEnd)
    }

    /**
     * 设置右侧图片Icon是否可见
     */
    fun setRightViewVisible(visible: Int) {
        findViewById<AppCompatImageView>(R.id.appCompatImageViewEnd).visibility = visible
    }

    /**
     * 设置右侧图片Icon背景
     */
    fun setRightViewBackground(@DrawableRes resId: Int) {
        findViewById<AppCompatImageView>(R.id.appCompatImageViewEnd).setImageResource(resId)
        findViewById<AppCompatImageView>(R.id.appCompatImageViewEnd).visibility = VISIBLE
    }

    /**
     * Margins and tint are applied again, because tablet state or night mode may differ after a
     * configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        updateMargins()
        updateIconTint()
    }

    fun updateIconTint() {
        val imageViewLeftDrawable: Drawable =
            findViewById<AppCompatImageView>(R.id.appCompatImageViewStart).drawable
        val imageViewRightDrawable: Drawable =
            findViewById<AppCompatImageView>(R.id.appCompatImageViewEnd).drawable
        // Both icons are tinted white only when the activity allows night mode and the system
        // reports night mode in use. Otherwise both are tinted black.
        if (allowActNightMode && SpecialStateBaseUtil.isNightModeUsed()) {
            imageViewLeftDrawable.setTint(resources.getColor(R.color.color_white, null))
            imageViewRightDrawable.setTint(resources.getColor(R.color.color_white, null))
        } else {
            imageViewLeftDrawable.setTint(resources.getColor(R.color.color_black, null))
            imageViewRightDrawable.setTint(resources.getColor(R.color.color_black, null))
        }
    }
}
