package com.vivo.agent.executor.screen

/**
 * Keys of the screen-reading dialogs: the extra naming the dialog type in the intent that starts
 * ScreenFloatDialogActivity, the types, the keys of the parameters the dialogs and the list post
 * with ScreenSessionState to ScreenManager, and the extra of the start intent that names the
 * dialog a start came from ([key], read by ScreenTtsBusiness).
 */
object ScreenDialogKeys {
    const val key = "screen_dialog_id"

    @JvmStatic fun dialogTypeKey() = "dialog_type"
    @JvmStatic fun deleteDialogType() = "delete"
    @JvmStatic fun novelDeleteDialogType() = "novel_delete"
    @JvmStatic fun batchNumberDialogType() = "batch_number"
    @JvmStatic fun autoDeleteDialogType() = "auto_delete"
    @JvmStatic fun chapterDialogType() = "chapter"
    @JvmStatic fun dismissDialogType() = "dismiss"

    @JvmStatic fun isBatchCatchKey() = ScreenExtraKeys.keyAutoDelete
    @JvmStatic fun deleteNumKey() = ScreenExtraKeys.keyDeleteCount
    @JvmStatic fun batchFromKey() = ScreenExtraKeys.keyAddType

    /** Parameter keys as ScreenManager reads them; the views write them under the other names. */
    object ScreenExtraKeys {
        /** Activities of the home-screen card app whose text the novel catcher reads. */
        @JvmStatic val cardActivityPrefix = "com.vivo.hiboard.card"
        @JvmStatic val keyAutoDelete = "is_batch_catch"
        @JvmStatic val keyDeleteCount = "delete_num"
        @JvmStatic val keyAddType = "batch_from"
        @JvmStatic val keyListIndex = "list_index"
        @JvmStatic val keyArticleIndex = "article_index"

        @JvmStatic fun listIndexKey() = keyListIndex
        @JvmStatic fun screenPositionKey() = keyListIndex
        @JvmStatic fun novelIndexKey() = keyArticleIndex
        @JvmStatic fun chapterPositionKey() = keyArticleIndex
    }
}
