/*
 * Gives grid items pixel insets so that adjacent columns sit horizontal apart with no gap at the
 * outer edges, and every row after the first has vertical above it.
 */
package com.cynemex.ai5_version2.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 网格间距：列间 horizontal，行间 vertical（像素）
 */
class RecyclerSpaceItemDecoration(
    private val spanCount: Int,
    private val horizontal: Int,
    private val vertical: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        val column = position % spanCount
        // Example with spanCount 2 and horizontal 20: column 0 gets left 0 and right 10, column 1
        // gets left 10 and right 0, leaving 20 between the columns.
        outRect.left = column * horizontal / spanCount
        outRect.right = horizontal - (column + 1) * horizontal / spanCount
        if (position >= spanCount) {
            outRect.top = vertical
        }
    }
}
