package com.vivo.agent.executor.screen

import com.vivo.agent.content.model.screen.bean.ScreenTtsBean

/**
 * Helpers of batch adding: a snapshot of the reading list, and where a batch landed in it.
 */
object ScreenBatchUtil {
    fun copyList(list: List<ScreenTtsBean>?): ArrayList<ScreenTtsBean> = if (list == null) ArrayList() else ArrayList(list)

    /** Index of the first added bean: the added beans not in the old list are appended after it. */
    fun findFirstAddedIndex(oldList: List<ScreenTtsBean>, added: List<ScreenTtsBean>): Int {
        return oldList.size
    }
}
