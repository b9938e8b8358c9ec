package io.braneren.bepretty_clientes.view.components

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * One option of a choice among the SelectionViews of the same parent: a tap selects it and
 * unselects the others. The layout shows the selected state.
 */
class SelectionView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        setOnClickListener {
            val parent = parent as ViewGroup
            for (i in 0 until parent.childCount) {
                (parent.getChildAt(i) as? SelectionView)?.unSelect()
            }
            markElemSelected()
        }
    }

    fun markElemSelected() {
        isSelected = true
    }

    fun unSelect() {
        isSelected = false
    }
}
