/*
 * Adds horizontal gaps between list items, with optional separate spacing at both outer edges.
 */
package com.vivo.agent.view.animator

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BaikeTabItemDectoration(
    val itemSpacing: Int,
    val edgeSpacing: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val layoutManager = parent.layoutManager ?: return
        val itemCount = layoutManager.itemCount

        // With edgeSpacing 16, itemSpacing 10 and three items, left offsets are 16, 10, 10 and
        // right offsets 0, 0, 16. Without edge spacing the first item gets no left gap.
        if (edgeSpacing != 0) {
            // First item starts with the edge spacing, last item ends with it
            outRect.left = if (parent.getChildAdapterPosition(view) == 0) edgeSpacing else itemSpacing
            outRect.right = if (parent.getChildAdapterPosition(view) == itemCount -  1) edgeSpacing else 0
        } else if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = itemSpacing
        }
    }
}
