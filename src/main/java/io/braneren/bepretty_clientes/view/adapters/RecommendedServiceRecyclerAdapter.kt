/*
 * Binds ServiceItem entries into cards inflated from layoutToInflate, which must hold the four
 * TextViews the ViewHolder looks up. onBindViewHolder reads the locale from the stored country
 * code on every bind, so a change of country shows up on the next rebind. The serviceItems list is
 * only read, never changed. A card is clickable only while its item has a venue, and the click
 * passes that venue's id along with the service id.
 */
package io.braneren.bepretty_clientes.view.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.models.ServiceItem
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.view.activity.VenueServiceDetailActivity

/**
 * Service cards: name, category, price (the discounted one when there is one) and, if asked, the
 * venue. A card with a known venue opens the service to book it. Vertical lists stretch the cards
 * to the full width; horizontal ones keep the layout's width.
 */
class RecommendedServiceRecyclerAdapter(private val context: Context, private val serviceItems: List<ServiceItem>, private val layoutToInflate: Int, private val isVertical: Boolean, private val showVenueName: Boolean) : RecyclerView.Adapter<RecommendedServiceRecyclerAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The ids are looked up once per holder, not once per bind.
         */
        val serviceName: TextView = itemView.findViewById(R.id.service_name)
        val serviceCategory: TextView = itemView.findViewById(R.id.service_category)
        val servicePrice: TextView = itemView.findViewById(R.id.service_price)
        val venueName: TextView = itemView.findViewById(R.id.service_venue_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutToInflate, parent, false)
        if (isVertical) {
            view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = serviceItems[position]
        // Read on every bind, so the price format follows the country stored at that moment.
        val locale = CountryConfigurationFactory.get(Libcomun.getStoredCountryCode(context)).getLocale()

        holder.serviceName.text = item.service.name
        // A null category leaves the label empty.
        holder.serviceCategory.text = item.category?.name
        // The discounted price wins when it is set: a price of 20 with a discounted price of 15
        // shows 15. If both are null, the text is null.
        holder.servicePrice.text = (item.service.discountedPrice ?: item.service.price)?.getFormatted(locale)
        holder.venueName.text = item.venue?.name
        // The name is set even when it is hidden, so the visibility alone controls what shows.
        holder.venueName.visibility = if (showVenueName) View.VISIBLE else View.GONE

        val venue = item.venue
        // Setting the listener to null also clears any listener left from an earlier binding of
        // this recycled holder, so a card without a venue does nothing on tap.
        holder.itemView.setOnClickListener(if (venue == null) null else View.OnClickListener {
            // Passes empty strings and false as fixed values, the same ones the search results
            // use.
            context.startActivity(VenueServiceDetailActivity.getCallingIntent(context, item.service.id, venue.id, "", "", false))
        })
    }

    override fun getItemCount(): Int {
        return serviceItems.size
    }
}
