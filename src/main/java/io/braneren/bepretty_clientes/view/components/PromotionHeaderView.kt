/*
 * Fills a promotion header from a DiscountType: Picasso loads the banner from a URL built out of
 * mobileBanner, and the name and description are set as text. The description line is hidden when
 * there is no description.
 */
package io.braneren.bepretty_clientes.view.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.squareup.picasso.Picasso

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.DiscountType
import io.braneren.bepretty_clientes.services.images.ImageUrlServiceImpl

/**
 * A promotion's banner, name and description.
 */
class PromotionHeaderView : LinearLayout {

    private lateinit var bannerImageView: ImageView
    private lateinit var nameTextView: TextView
    private lateinit var descriptionTextView: TextView

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        val view = View.inflate(context, R.layout.promotion_header_view, this)
        bannerImageView = view.findViewById(R.id.promotion_banner)
        nameTextView = view.findViewById(R.id.promotion_name)
        descriptionTextView = view.findViewById(R.id.promotion_description)
    }

    fun setDiscountType(discountType: DiscountType) {
        // A new ImageUrlServiceImpl turns mobileBanner into the URL on each call. The placeholder
        // drawable shows until Picasso loads the image into the banner view.
        Picasso.with(context)
                .load(ImageUrlServiceImpl().getImageUrl(discountType.mobileBanner))
                .placeholder(R.drawable.item_placeholder)
                .into(bannerImageView)
        nameTextView.text = discountType.name
        descriptionTextView.text = discountType.description
        // A null or empty description removes the view from the layout instead of leaving a blank
        // line.
        descriptionTextView.visibility = if (discountType.description.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
