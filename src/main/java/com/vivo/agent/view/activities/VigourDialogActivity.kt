/*
 * Base for dialog-style activities without a title bar: onCreate sets window alpha to zero, making
 * the window fully transparent, before the parent's creation runs.
 */
package com.vivo.agent.view.activities

import android.os.Bundle
import android.view.View
import android.view.WindowManager

abstract class VigourDialogActivity :VigourFragmentActivity(){

    private var viewCache = mutableMapOf<Int, View>()

    override fun isTitleBarEnabled():Boolean{
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        var lp = window.attributes
        lp.alpha = 0.0f
        lp.flags = lp.flags
        window.attributes = lp
        super.onCreate(savedInstanceState)
    }
}
