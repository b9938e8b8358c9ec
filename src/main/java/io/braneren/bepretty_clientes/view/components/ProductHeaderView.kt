/*
 * Inflates the product header layout and holds its image, title and description views. The title
 * and description are set through the two setters, and the host loads the picture itself.
 */
package io.braneren.bepretty_clientes.view.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import io.braneren.bepretty_clientes.R

/**
 * A product's picture, title and description; the host loads the picture into
 * productVariantImageView.
 */
class ProductHeaderView : LinearLayout {

    /**
     * Both constructors call init, so these views are set once construction is done. Reading them
     * before that would throw.
     */
    lateinit var productVariantImageView: ImageView
    private lateinit var titleTextView: TextView
    private lateinit var descriptionTextView: TextView

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        val view = View.inflate(context, R.layout.product_header_view, this)
        productVariantImageView = view.findViewById(R.id.product_variant_image_view)
        titleTextView = view.findViewById(R.id.product_variant_title)
        descriptionTextView = view.findViewById(R.id.product_variant_description)
    }

    /**
     * A null title leaves the view empty, and the description setter behaves the same way.
     */
    fun setProductVariantTitle(title: String?) {
        titleTextView.text = title
    }

    fun setProductVariantDescription(description: String?) {
        descriptionTextView.text = description
    }
}
