/*
 * Builds its rows in onCreate: one TextView is inflated per discount, in list order, and added to
 * the discount list layout. The close button dismisses the dialog.
 */
package io.braneren.bepretty_clientes.view.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.Discount
import io.braneren.bepretty_clientes.util.Libcomun

/**
 * Lists the discounts applied to a price, each with its amount.
 */
class DiscountInfoDialog(context: Context, private val discounts: List<Discount>) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.discount_info_dialog)
        setTitle(R.string.discount_info_title)
        val list = findViewById<LinearLayout>(R.id.discount_list)
        discounts.forEach { discount ->
            val line = View.inflate(context, R.layout.discount_info_item, null) as TextView
            // A discount without an amount shows only its name. A missing name becomes an empty
            // string, so a discount with neither gives an empty row. With an amount, the row is
            // the name, " - ", then the formatted amount.
            val amount = discount.amount?.let { " - " + Libcomun.moneyFormat(it.amount) } ?: ""
            line.text = (discount.name ?: "") + amount
            list.addView(line)
        }
        findViewById<View>(R.id.discount_info_close).setOnClickListener { dismiss() }
    }
}
