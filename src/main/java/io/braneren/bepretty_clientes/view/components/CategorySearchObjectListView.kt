/*
 * A compound view that shows a category header above a horizontal RecyclerView of search objects.
 * Every constructor runs init, which inflates the layout, binds the annotated fields and then sets
 * up the list, in that order. setCategorySearchObjects later fills in the header title and swaps
 * the list contents.
 */
package io.braneren.bepretty_clientes.view.components

import android.app.Activity
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import butterknife.BindView
import butterknife.ButterKnife

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.Category
import io.braneren.bepretty_clientes.models.SearchObject
import io.braneren.bepretty_clientes.view.adapters.SearchObjectsRecyclerAdapter

class CategorySearchObjectListView : LinearLayout {

    lateinit var ctx: Context
    lateinit var mView: View

    @BindView(R.id.search_object_list_view) lateinit var searchObjectListView: RecyclerView
    @BindView(R.id.category_section) lateinit var categorySection: CategorySectionView

    lateinit var searchObjectsRecyclerAdapter: SearchObjectsRecyclerAdapter
    internal var searchObjectList: MutableList<SearchObject> = ArrayList()

    private fun init(context: Context) {
        ctx = context
        // Passing this as the root attaches the inflated children to this view, which lets
        // ButterKnife find the bound ids on the next line.
        mView = View.inflate(getContext(), R.layout.category_search_object_list_view, this)
        ButterKnife.bind(this, mView)
        initSearchObjectListView()
    }

    private fun initSearchObjectListView() {
        val layoutManager = LinearLayoutManager(ctx)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        searchObjectListView.layoutManager = layoutManager
        // The context must be an Activity, because this cast throws for any other context.
        searchObjectsRecyclerAdapter = SearchObjectsRecyclerAdapter(ctx as Activity, searchObjectList, R.layout.search_relevant_entry, false)
        searchObjectListView.adapter = searchObjectsRecyclerAdapter
        searchObjectListView.isNestedScrollingEnabled = false
        searchObjectListView.setHasFixedSize(false)
    }

    constructor(context: Context) : super(context) { init(context) }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init(context) }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) { init(context) }

    fun setCategorySearchObjects(category: Category, searchObjects: List<SearchObject>) {
        categorySection.categoryTitle.text = category.name
        // Clearing and refilling keeps the same list instance the adapter was built with, instead
        // of assigning a new one.
        searchObjectList.clear()
        searchObjectList.addAll(searchObjects)
        searchObjectsRecyclerAdapter.notifyDataSetChanged()
        // Returns the strip to its first item, so a new category doesn't open at the previous
        // scroll offset.
        searchObjectListView.smoothScrollToPosition(0)
    }
}
