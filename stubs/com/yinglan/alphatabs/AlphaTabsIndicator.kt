// Stand-in for AlphaTabsIndicator (com.yinglan.alphatabs), which no registry reached here serves:
// a row of the tab views laid out in it, with only what MainAct calls.
package com.yinglan.alphatabs

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

interface OnTabChangedListner {
    fun onTabSelected(tabNum: Int)

    fun canChangePage(index: Int): Boolean
}

class AlphaTabsIndicator(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var listener: OnTabChangedListner? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) getChildAt(i).setOnClickListener { select(i) }
        getChildAt(0)?.isSelected = true
    }

    /** Also on the selected tab, so that its listener hears every tap. */
    private fun select(index: Int) {
        if (listener?.canChangePage(index) == false) return
        for (i in 0 until childCount) getChildAt(i).isSelected = i == index
        listener?.onTabSelected(index)
    }

    fun setOnTabChangedListner(listener: OnTabChangedListner) {
        this.listener = listener
    }

    fun getTabView(index: Int): View? = getChildAt(index)
}
