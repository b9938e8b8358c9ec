/*
 * Shows a read-only summary of a product order: the product header with its image, the venue's
 * name and address, and the ordered quantity. Construction inflates the layout into this view and
 * finds the child views. It then registers the component as the presenter's view and calls the
 * presenter's init. The presenter delivers data through render, and disconnect destroys the
 * presenter when the container is torn down.
 */
package io.braneren.bepretty_clientes.view.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.squareup.picasso.Picasso

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.flux.stores.ProductOrderConfirmationInfo
import io.braneren.bepretty_clientes.models.VenueOptions
import io.braneren.bepretty_clientes.presenters.ProductOrderConfirmationInfoPresenter
import io.braneren.bepretty_clientes.view.ContainerView
import io.braneren.bepretty_clientes.view.ProductOrderConfirmationInfoView

class ProductOrderConfirmationInfoComponent : LinearLayout, ProductOrderConfirmationInfoView, ContainerView {

    var venueInfoView: VenueInfoView? = null

    var productHeaderView: ProductHeaderView? = null

    // Total quantity of a product variant
    var quantityTextView: TextView? = null

    /**
     * Each component creates and owns its own presenter, so two components never share presenter
     * state.
     */
    var productOrderConfirmationInfoPresenter = ProductOrderConfirmationInfoPresenter()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    /**
     * All three constructors end here. Inflating with this as the root attaches the layout's
     * children directly to this LinearLayout, so the lookups on the returned view search those
     * children.
     */
    private fun init (context: Context) {
        val view = View.inflate(context, R.layout.product_order_info_readonly, this)
        productHeaderView = view.findViewById(R.id.product_header)
        venueInfoView = view.findViewById(R.id.venue_info_layout)
        // This id lives in the flavour's resource class
        quantityTextView = view.findViewById(lat.bepretty.tecitaly.R.id.product_variant_quantity)
        // The view is assigned before init(), so the presenter already holds its view when it
        // starts.
        productOrderConfirmationInfoPresenter.view = this
        productOrderConfirmationInfoPresenter.init()
    }

    override fun render(productOrderConfirmationInfo: ProductOrderConfirmationInfo, venueOptions: VenueOptions) {
        productHeaderView?.setProductVariantTitle(productOrderConfirmationInfo.productVariantName)
        productHeaderView?.setProductVariantDescription(productOrderConfirmationInfo.productVariantDescription)
        val imageUrl = productOrderConfirmationInfo.productVariantImage
        // A null or empty URL takes the placeholder branch. With a real URL, fit() scales the
        // image to the target view's size and centerInside() keeps its aspect ratio, while the
        // placeholder shows during loading.
        if (imageUrl != null && imageUrl.isNotEmpty()) {
            Picasso
                    .with(context)
                    .load(imageUrl)
                    .placeholder(R.drawable.item_placeholder)
                    .fit()
                    .centerInside()
                    .into(productHeaderView?.productVariantImageView)
        } else {
            // The placeholder is loaded explicitly rather than left alone, so an image from an
            // earlier render is replaced.
            Picasso
                    .with(context)
                    .load(R.drawable.item_placeholder)
                    .into(productHeaderView?.productVariantImageView)
        }

        venueInfoView?.setVenueName(productOrderConfirmationInfo.venueName)
        venueInfoView?.setVenueAddress(productOrderConfirmationInfo.venueAddress)
        // The label is fixed Spanish text, so a quantity of 3 renders as "Cantidad: 3".
        quantityTextView?.text = "Cantidad: ${productOrderConfirmationInfo.productVariantQuantity}"
    }

    /**
     * After destroy the presenter is not re-initialised, so the component should not be reused
     * afterwards.
     */
    override fun disconnect() {
        productOrderConfirmationInfoPresenter.destroy()
    }
}
