/*
 * Chooses where an order is delivered. Each saved address from DeliveryStore is shown as a radio
 * button, and tapping one puts it on the pending product order and hides the street and notes
 * fields. The new-address button clears the check and shows those fields. The view subscribes to
 * DeliveryStore and registers in FormRegistry only while it is attached to a window. validate
 * checks that a street was typed only while the street field is shown.
 */
package io.braneren.bepretty_clientes.view.components

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.application.DeliveryMethod
import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.flux.actions.LoadProductOrderToConfirm
import io.braneren.bepretty_clientes.flux.stores.DeliveryStore
import io.braneren.bepretty_clientes.flux.stores.ProductOrderConfirmationStore
import io.braneren.bepretty_clientes.models.ShippingAddress
import io.braneren.bepretty_clientes.models.requestBuilders.ProductOrderRequest
import io.braneren.bepretty_clientes.registry.FormRegistry
import io.braneren.bepretty_clientes.view.FormView

/**
 * Where an order is delivered: one of the user's saved addresses, which goes on the order as it
 * is, or a new street and notes, which the screen saves as a new address before ordering.
 */
class ShippingAddressFormLayoutView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), FormView {

    private val savedAddresses: RadioGroup
    private val streetInput: EditText
    private val notesInput: EditText
    /**
     * The list last shown, kept so that a store change carrying the same addresses does not
     * rebuild the buttons.
     */
    private var addresses: List<ShippingAddress> = emptyList()

    private val stateHandler = object : DeliveryStore.StateChangeListener {
        override fun onStateChange(state: DeliveryStore.DeliveryStoreState, previousState: DeliveryStore.DeliveryStoreState?) {
            // Rebuilding replaces every button and so loses the checked one. It therefore happens
            // only when the list is not equal to the one shown.
            if (state.shippingAddresses != addresses) showAddresses(state.shippingAddresses)
        }
    }

    init {
        View.inflate(context, R.layout.shipping_address_form, this)
        savedAddresses = findViewById(R.id.saved_addresses)
        streetInput = findViewById(R.id.street_name_input)
        notesInput = findViewById(R.id.address_notes_input)
        // Unchecks any saved address, shows the typed fields and removes the delivery from the
        // pending order.
        findViewById<View>(R.id.new_address_button).setOnClickListener {
            savedAddresses.clearCheck()
            setDelivery(null)
        }
    }

    /**
     * Registered under the DELIVER_AT_LOCATION string. It stays in the registry and the store only
     * while attached, so no disconnect call is needed.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        DeliveryStore.subscribe(stateHandler)
        FormRegistry.add(DeliveryMethod.DELIVER_AT_LOCATION.deliveryMethodString, this)
    }

    /**
     * Undoes the subscription and the registration before the parent's own detach.
     */
    override fun onDetachedFromWindow() {
        DeliveryStore.unsubscribe(stateHandler)
        FormRegistry.remove(this)
        super.onDetachedFromWindow()
    }

    private fun showAddresses(shippingAddresses: List<ShippingAddress>) {
        addresses = shippingAddresses
        savedAddresses.removeAllViews()
        shippingAddresses.forEach { address ->
            val button = RadioButton(context)
            button.text = address.streetAddress
            button.setTextColor(ContextCompat.getColor(context, R.color.label_blue))
            button.setOnClickListener { setDelivery(address) }
            savedAddresses.addView(button)
        }
    }

    // The order carries the chosen saved address, or none when a new one is to be typed.
    private fun setDelivery(address: ShippingAddress?) {
        // The typed fields show only when no saved address is chosen. Notes follow the street
        // field's visibility.
        streetInput.visibility = if (address == null) View.VISIBLE else View.GONE
        notesInput.visibility = streetInput.visibility
        // With no order request loaded yet, only the visibility changes and nothing is dispatched.
        val request = ProductOrderConfirmationStore.state.productOrderRequest ?: return
        // A null address gives a null delivery, which removes any delivery the request held.
        val delivery = address?.let { ProductOrderRequest.SimpleDelivery(DeliveryMethod.DELIVER_AT_LOCATION.deliveryMethodString, it) }
        // The copy keeps every other field of the request and replaces only the delivery.
        Dispatcher.dispatch(LoadProductOrderToConfirm(request.copy(delivery = delivery)))
    }

    override fun validate(): Boolean {
        // While a saved address is chosen, the street field is hidden and the form passes.
        // Otherwise a street of only spaces fails, and notes are optional.
        val valid = streetInput.visibility == View.GONE || streetInput.text.isNotBlank()
        // Only the hint colour marks the result, so a filled-in field keeps its text colour.
        streetInput.setHintTextColor(ContextCompat.getColor(context, if (valid) R.color.light_label_blue else R.color.error_label))
        return valid
    }

    /**
     * Street and notes are always sent under fixed keys, trimmed, even while a saved address is
     * chosen and the fields are hidden.
     */
    override fun submit(): Map<String, Any>? =
            mapOf("STREET_NAME" to streetInput.text.toString().trim(), "NOTES" to notesInput.text.toString().trim())
}
