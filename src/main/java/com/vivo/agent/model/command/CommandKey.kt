/*
 * A sealed set of storage keys for recommended commands. Two are fixed strings, while
 * FullScreenHotCommand builds one key per sort value, so sort "2" gives
 * full_screen_hot_command_sort_2.
 */
package com.vivo.agent.model.command

sealed class CommandKey {
    abstract val key: String

    object RecommendFloatWinCommand : CommandKey() {
        private const val VALUE = "recommend_command_float_win"
        override val key: String
            get() = VALUE
    }

    class FullScreenHotCommand(private val sort: String) : CommandKey() {
        override val key: String
            get() = "full_screen_hot_command_sort_$sort"
    }

    object NoTalkGuideCommand : CommandKey() {
        private const val VALUE = "recommend_command_no_talk_guide"

        override val key: String
            get() = VALUE
    }
}
