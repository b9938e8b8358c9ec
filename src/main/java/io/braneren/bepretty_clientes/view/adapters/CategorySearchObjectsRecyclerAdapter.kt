/*
 * Backs a RecyclerView that shows a promotion header at position 0, followed by one row per
 * category with its search objects. Each row position is one more than its list index, so
 * getItemViewType, getItemId, onBindViewHolder and getItemCount must all agree on that shift.
 * Header rows use the plain ViewHolder and data rows use DataObjectHolder. A data row stays out of
 * recycling while its category is expanded.
 */
package io.braneren.bepretty_clientes.view.adapters

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.config.CountryConfiguration
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.models.Category
import io.braneren.bepretty_clientes.models.DiscountType
import io.braneren.bepretty_clientes.models.SearchObject
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.view.components.CategorySearchObjectListView
import io.braneren.bepretty_clientes.view.components.PromotionHeaderView
import java.util.Stack

class CategorySearchObjectsRecyclerAdapter(private val context: Activity, private val discountType: DiscountType, private val categorySearchObjects: List<Pair<Category, List<SearchObject>>>, private val layoutToInflate: Int, private val isVertical: Boolean) : RecyclerView.Adapter<CategorySearchObjectsRecyclerAdapter.ViewHolder>()  {

    private var inflatedViewsStack: Stack<View> = Stack()
    internal var countryConfiguration: CountryConfiguration = CountryConfigurationFactory.get(Libcomun.getStoredCountryCode(context))
    /**
     * Open so the header can use the base holder directly, while data rows use the subclass that
     * caches the list view.
     */
    open inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
    inner class DataObjectHolder(itemView: View) : ViewHolder(itemView) {
        var categorySearchObjectListView: CategorySearchObjectListView = itemView.findViewById(R.id.categorySearchObjectListView)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) HEADER else DEFAULT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        if (viewType == HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.promotion_header_view_holder, parent, false)
            val promotionHeaderView = view.findViewById<PromotionHeaderView>(R.id.promotionHeaderView)
            // The header is configured only here, at creation, since onBindViewHolder skips
            // position 0.
            promotionHeaderView.setDiscountType(discountType)
            return ViewHolder(view)
        }
        val view: View
        if (!inflatedViewsStack.isEmpty()) {
            view = inflatedViewsStack.pop()
        } else {
            view = LayoutInflater.from(parent.context).inflate(layoutToInflate, parent, false)
        }
        return DataObjectHolder(view)
    }

    /**
     * The header gets -1; position 2, for example, gets the id of the category at index 1.
     */
    override fun getItemId(position: Int) = (if (position == 0) -1 else categorySearchObjects[position - 1].first.id).toLong()

    override fun onBindViewHolder(h: ViewHolder, position: Int) {
        if (position == 0) return
        val positionAdjusted = position - 1
        val category = categorySearchObjects[positionAdjusted].first
        val searchObjects = categorySearchObjects[positionAdjusted].second
        // The cast holds because every non-zero position reports DEFAULT, which onCreateViewHolder
        // always builds as a DataObjectHolder.
        val holder = h as DataObjectHolder
        holder.categorySearchObjectListView.setCategorySearchObjects(category, searchObjects)
        // An expanded category must not be recycled while open
        holder.categorySearchObjectListView.categorySection.onExpandCategory = { holder.setIsRecyclable(false) }
        // Both callbacks are replaced on every bind, so they act on the holder currently showing
        // this category.
        holder.categorySearchObjectListView.categorySection.onCollapseCategory = { holder.setIsRecyclable(true) }
    }

    /**
     * One extra item for the header, so an empty list still shows the header.
     */
    override fun getItemCount() = categorySearchObjects.size+1

    companion object {
        const val HEADER = 0
        const val DEFAULT = 1
    }

}
