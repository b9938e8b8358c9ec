/*
 * Binds a list of products to small cards in a RecyclerView. Each card shows the product's first
 * variant, with prices formatted for the stored country's locale, an image loaded by Picasso and
 * an optional discounted price. Tapping a card's detail view reports that product to the
 * OnClickItemListener given at construction.
 */
package io.braneren.bepretty_clientes.view.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.models.Product
import io.braneren.bepretty_clientes.services.images.ImageUrlService
import io.braneren.bepretty_clientes.services.images.ImageUrlServiceImpl
import io.braneren.bepretty_clientes.util.Libcomun

class RecommendedProductsRecyclerAdapter(private val products: List<Product>, private val onClickItemListener: OnClickItemListener) : RecyclerView.Adapter<RecommendedProductsRecyclerAdapter.ViewHolder>() {

    private val imageUrlService: ImageUrlService = ImageUrlServiceImpl()

    class ViewHolder(productItemView: View) : RecyclerView.ViewHolder(productItemView) {
        // Every view is nullable and reached through null-checked calls, so a layout missing one
        // of these ids just leaves that field unset.
        val productName: TextView? = productItemView.findViewById(R.id.product_name_info)
        val productPrice: TextView? = productItemView.findViewById(R.id.product_price)
        val productDiscountPrice: TextView? = productItemView.findViewById(R.id.product_discount_price)
        val productDescription: TextView? = productItemView.findViewById(R.id.product_variant_description)
        val productStock: TextView? = productItemView.findViewById(R.id.product_stock)
        val productImageView: ImageView? = productItemView.findViewById(R.id.product_variant_image_view)
        val goToProductDetail: View? = productItemView.findViewById(R.id.go_to_product_detail)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendedProductsRecyclerAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.small_product_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Only the first variant is shown; a product with no variants throws
        // IndexOutOfBoundsException here.
        val variant = products[position].productVariants[0]
        // The name view supplies the context; if it is absent, the whole bind stops and the holder
        // keeps whatever it showed before.
        val context = holder.productName?.context ?: return
        val countryCode = Libcomun.getStoredCountryCode(context)
        val countryConfiguration = CountryConfigurationFactory.get(countryCode)

        holder.productName?.text = variant.name
        holder.productPrice?.text = variant.price.getFormatted(countryConfiguration.getLocale())
        holder.productDescription?.text = variant.description
        holder.productStock?.visibility = View.GONE

        holder.productImageView?.let {
            // The image URL is resolved by the image service. The placeholder shows until loading
            // ends, and fit with centerInside scales the image within the view bounds.
            Picasso.with(context).load(imageUrlService.getImageUrl(variant.imageUrl))
                    .placeholder(R.drawable.item_placeholder)
                    .fit()
                    .centerInside()
                    .into(it)
        }

        // Visibility is set in both branches because holders are recycled: without the else, a row
        // reused from a discounted product would keep showing the old discount.
        if (variant.discountedPrice != null) {
            holder.productDiscountPrice?.text = variant.discountedPrice?.getFormatted(countryConfiguration.getLocale())
            holder.productDiscountPrice?.visibility = View.VISIBLE
        } else {
            holder.productDiscountPrice?.visibility = View.GONE
        }

        // A new listener is attached on every bind and reads the product at the position passed to
        // this bind.
        holder.goToProductDetail?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(null!= v) {
                    // cuando se presiona una celda
                    onClickItemListener.onClick(products[position])
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return products.size
    }

    interface OnClickItemListener {
        fun onClick(product: Product)
    }

}
