package com.vivo.agent.floatwindow.state

/**
 * The states of the float window: main, recording, result, dictation and anime.
 */
sealed class WindowState(val name: String) {

    open fun isDictation(): Boolean = false

    object MainState : WindowState("MainState")

    object RecordingState : WindowState("RecordingState")

    object ResultState : WindowState("ResultState")

    object AnimeState : WindowState("AnimeState")

    object DictationState : WindowState("DictationState") {
        /** The dictation window is folded into the floating icon. */
        @Volatile
        var isMinimized: Boolean = false

        override fun isDictation(): Boolean = true

        /** Leaves dictation: a minimized dictation window is restored. */
        fun exit() {
            isMinimized = false
        }
    }
}
