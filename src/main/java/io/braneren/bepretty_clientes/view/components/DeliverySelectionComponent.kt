/*
 * A radio-button picker for the delivery method, driven by a DeliverySelectionPresenter. init
 * inflates the layout and looks up the buttons and the container. It then registers a
 * checked-change listener that turns the checked button id into a DeliveryMethod for the
 * presenter. Only after that does it attach itself as the presenter's view and call the
 * presenter's init. The DeliverySelectionView overrides check a button or show and hide the
 * options, and disconnect destroys the presenter.
 */
package io.braneren.bepretty_clientes.view.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.application.DeliveryMethod
import io.braneren.bepretty_clientes.presenters.DeliverySelectionPresenter
import io.braneren.bepretty_clientes.view.ContainerView
import io.braneren.bepretty_clientes.view.DeliverySelectionView

class DeliverySelectionComponent : LinearLayout, DeliverySelectionView, ContainerView {

    var deliveryAtLocationMethodBtn : RadioButton? = null
    var pickUpAtVenueMethodBtn : RadioButton? = null
    var deliveryMethodsGroup : RadioGroup? = null
    var deliverySelectionContainer : ViewGroup? = null

    /**
     * Keyed by radio button ids; the Int ids the listener receives match these keys.
     */
    var deliveryMethodOptionsMap: Map<Number, DeliveryMethod> = mapOf<Number, DeliveryMethod>(
            R.id.pick_up_at_venue_method to DeliveryMethod.PICK_UP_AT_VENUE,
            R.id.delivery_at_location_method to DeliveryMethod.DELIVER_AT_LOCATION
    )

    // Maps a "shown" flag to the matching view visibility
    val visibilityFor = mapOf<Boolean, Int>(
            true to View.VISIBLE,
            false to View.GONE
    )

    val deliverySelectionPresenter = DeliverySelectionPresenter()

    private fun init(context: Context) {
        val mView = View.inflate(context, R.layout.delivery_method_selection, this)
        mView.let {
            deliveryAtLocationMethodBtn = it.findViewById(R.id.delivery_at_location_method)
            pickUpAtVenueMethodBtn = it.findViewById(R.id.pick_up_at_venue_method)
            deliveryMethodsGroup = it.findViewById(R.id.delivery_methods_group)
            deliverySelectionContainer = it.findViewById(R.id.delivery_method_selection_container)
            deliveryMethodsGroup?.setOnCheckedChangeListener { radioGroup, optionId ->
                deliveryMethodOptionsMap[optionId]?.let {
                    deliverySelectionPresenter.onDeliveryMethodSelected(it)
                }
            }

            // Here this is still the component, since let passes the inflated view as it and
            // leaves this unchanged.
            deliverySelectionPresenter.view = this
            deliverySelectionPresenter.init()
        }
    }

    constructor(context: Context) : super(context) { init(context) }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init(context) }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) { init(context) }

    override fun disconnect() {
        deliverySelectionPresenter.destroy()
    }

    override fun setDeliveryMethod(deliveryMethod: DeliveryMethod) {
        when (deliveryMethod) {
            // Checking a button in the group also fires the checked-change listener, so a method
            // set here is reported back to the presenter.
            DeliveryMethod.PICK_UP_AT_VENUE -> pickUpAtVenueMethodBtn?.isChecked = true
            DeliveryMethod.DELIVER_AT_LOCATION -> deliveryAtLocationMethodBtn?.isChecked = true
        }
    }

    override fun setDeliveryMethodOptions(allowDeliveryAtLocation: Boolean, allowPickUpDeliveriesAtVenue: Boolean) {
        if (context == null) return

        // The !! cannot fail, because visibilityFor has an entry for both true and false.
        pickUpAtVenueMethodBtn?.visibility = visibilityFor[allowPickUpDeliveriesAtVenue]!!
        deliveryAtLocationMethodBtn?.visibility = visibilityFor[allowDeliveryAtLocation]!!
        // Example: (false, true) hides the delivery button, shows pick-up and keeps the container
        // visible, while (false, false) hides the whole container.
        deliverySelectionContainer?.visibility = visibilityFor[allowPickUpDeliveriesAtVenue || allowDeliveryAtLocation]!!
    }
}
