/*
 * Shows DiscountType cards in a paged list, where null entries stand for loader rows.
 * getItemViewType turns null into LOADER, onCreateViewHolder gives it a bare ProgressBar, and
 * onBindViewHolder leaves it unbound. Callers grow the list through addLoader and
 * addDiscountTypes. They can also reach it directly, since discountTypes is a public var that
 * changes in place.
 */
package io.braneren.bepretty_clientes.view.adapters

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.DiscountType
import io.braneren.bepretty_clientes.view.activity.PromotionDetailActivity
import io.braneren.bepretty_clientes.view.components.PromotionHeaderView

/**
 * Promotion cards; a null entry is the loader row shown while the next page loads. A card opens
 * its promotion. Vertical lists stretch the cards to the full width.
 */
class PromotionsRecyclerAdapter(private val context: Activity, var discountTypes: MutableList<DiscountType?>, private val layoutToInflate: Int, private val isVertical: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class PromotionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val promotionHeaderView: PromotionHeaderView = itemView.findViewById(R.id.promotionHeaderView)
    }

    class LoaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemViewType(position: Int) = if (discountTypes[position] == null) LOADER else PROMOTION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == LOADER) {
            // Built in code with no layout params of its own, so the loader row does not get the
            // vertical width stretch below.
            return LoaderHolder(ProgressBar(parent.context))
        }
        val view = LayoutInflater.from(parent.context).inflate(layoutToInflate, parent, false)
        if (isVertical) {
            // Inflating with parent (without attaching) gives the view non-null params from
            // parent, so the width can be overridden here.
            view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        return PromotionHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A non-null entry always came with a PromotionHolder, because its view type was PROMOTION
        // when the holder was created, so the cast holds.
        val discountType = discountTypes[position] ?: return
        (holder as PromotionHolder).promotionHeaderView.setDiscountType(discountType)
        holder.itemView.setOnClickListener {
            // Opens the discountType of this binding; rebinding a recycled card swaps in a new
            // listener.
            context.startActivity(PromotionDetailActivity.getCallingIntent(context, discountType))
        }
    }

    override fun getItemCount() = discountTypes.size

    fun addLoader() {
        discountTypes.add(null)
        // For example, with 10 cards the null goes in at index 10 and the size becomes 11.
        notifyItemInserted(discountTypes.lastIndex)
    }

    fun addDiscountTypes(newDiscountTypes: List<DiscountType>) {
        discountTypes.addAll(newDiscountTypes)
        // A full redraw, because the new entries follow whatever the list already holds.
        notifyDataSetChanged()
    }

    companion object {
        const val PROMOTION = 0
        const val LOADER = 1
    }
}
