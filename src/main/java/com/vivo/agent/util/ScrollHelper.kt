/*
 * Scrolls a RecyclerView or ScrollView back to its top, but only when
 * RomVersionUtil.isRomAtLeast13 reports true. A null view, another view type or an older ROM is
 * left untouched. A ScrollView first gets a public no-argument scrollTopBack found by reflection.
 * If that lookup or call fails, it falls back to smoothScrollTo(0, 0).
 */
package com.vivo.agent.util

import android.view.View
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView
import com.vivo.agent.base.util.RomVersionUtil

/**
 * 滚动工具类
 * 用于在支持新特性的 ROM 上将列表滚动到顶部
 */
object ScrollHelper {

    /**
     * 在支持新特性的 ROM 上将 RecyclerView 或 ScrollView 滚动到顶部，
     * 其他 ROM 上不做处理
     */
    @JvmStatic
    fun scrollToTop(view: View?) {
        if (view == null) return
        // The ROM check runs on every call; the result is not kept.
        val START_USING_ELASTIC_SCROLL = RomVersionUtil.isRomAtLeast13()
        if (START_USING_ELASTIC_SCROLL) {
            // 滚动RecyclerView到顶部
            if (view is RecyclerView) {
                (view as RecyclerView).layoutManager?.smoothScrollToPosition(view, null, 0)
            }
            // 滚动ScrollView到顶部
            if (view is ScrollView) {
                scrollViewToTop(view)
            }
        }
    }

    /**
     * 通过反射调用ScrollView的scrollTopBack方法，
     * 调用失败时退回 smoothScrollTo(0, 0)
     */
    private fun scrollViewToTop(scrollView: ScrollView) {
        try {
            // getMethod finds only public methods, including inherited ones. If there is none,
            // NoSuchMethodException leads to the fallback.
            val method = scrollView.javaClass.getMethod("scrollTopBack")
            method.invoke(scrollView)
        } catch (e: Exception) {
            scrollView.smoothScrollTo(0, 0)
            LogUtils2.error("RomNewFeatureUtil", "error is ", e)
        }
    }
}
