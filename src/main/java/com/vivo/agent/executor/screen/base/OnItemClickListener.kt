/*
 * Callback for a row click, given the clicked view and its adapter position.
 */
package com.vivo.agent.executor.screen.base

import android.view.View

interface OnItemClickListener {
    fun onItemClick(view: View, position: Int)
}
