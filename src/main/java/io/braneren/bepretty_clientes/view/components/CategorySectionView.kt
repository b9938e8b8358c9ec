/*
 * A tappable category header that toggles between expanded and collapsed, swapping an expand icon
 * and a collapse icon and firing optional callbacks. isExpanded starts true, so init shows the
 * collapse icon. Each tap on the title row flips the icons and the flag together.
 */
package io.braneren.bepretty_clientes.view.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import io.braneren.bepretty_clientes.R

class CategorySectionView : RelativeLayout {

    lateinit var ctx: Context
    lateinit var mView: View

    @BindView(R.id.cs_category_title) lateinit var categoryTitle: TextView
    @BindView(R.id.category_section_expand_icon) lateinit var expandIcon: ImageView
    @BindView(R.id.category_section_collapse_icon) lateinit var collapseIcon: ImageView
    @BindView(R.id.category_section_title_layout) lateinit var categoryTitleLayout: LinearLayout

    var onExpandCategory : ( () -> Unit )? = null
    var onCollapseCategory : ( () -> Unit )? = null
    var isExpanded = true

    private fun init(context: Context) {
        ctx = context
        mView = View.inflate(getContext(), R.layout.category_section_view, this)
        ButterKnife.bind(this, mView)

        // While expanded, only the collapse icon shows, standing for what the next tap will do.
        expandIcon.visibility = View.GONE
        collapseIcon.visibility = View.VISIBLE
        onExpandCategory?.invoke()

        // Example: from the initial expanded state, the first tap takes the else branch. It shows
        // the expand icon, calls onCollapseCategory if set, and leaves isExpanded false; a second
        // tap reverses all of that. A null callback means only the icons change.
        categoryTitleLayout.setOnClickListener {
            if (!isExpanded) {
                expandIcon.visibility = View.GONE
                collapseIcon.visibility = View.VISIBLE
                onExpandCategory?.invoke()
            } else {
                expandIcon.visibility = View.VISIBLE
                collapseIcon.visibility = View.GONE
                onCollapseCategory?.invoke()
            }
            isExpanded = !isExpanded
        }
    }

    constructor(context: Context) : super(context) { init(context) }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init(context) }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) { init(context) }
}
