/*
 * Defines the action type strings and action classes for shipping addresses, street name and
 * notes, and turns plain function calls into dispatches on the shared Dispatcher.
 * fetchShippingAddresses first dispatches a request action. It then pages through the user's
 * shipping addresses via repository callbacks, gathering every page into one list and dispatching
 * a single success action after the last page. A failure on any page dispatches a failure action
 * carrying the error message instead.
 */
package io.braneren.bepretty_clientes.flux.actions

import android.content.Context

import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.models.ShippingAddress
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.ProductOrderRepository

/**
 * Action type strings: each action class passes one of these to the Action constructor to identify
 * itself.
 */
val REQUEST_SHIPPING_ADDRESSES = "request_shipping_addresses"
val SUCCESS_SHIPPING_ADDRESSES = "success_shipping_addresses"
val FAIL_SHIPPING_ADDRESSES = "fail_shipping_addresses"
val SET_STREET_NAME = "set_street_name"
val SET_NOTES = "set_notes"
val LOAD_DELIVERY_METHODS = "load_delivery_methods"
val SELECT_DELIVERY_METHOD = "select_delivery_method"

class RequestShippingAddresses : Action(REQUEST_SHIPPING_ADDRESSES)
class SetStreetName(val streetName: String?) : Action(SET_STREET_NAME)
class SetNotes(val notes: String?) : Action(SET_NOTES)

fun setStreetName(streetName: String?) {
    Dispatcher.dispatch(SetStreetName(streetName))
}

fun setNotes(notes: String?) {
    Dispatcher.dispatch(SetNotes(notes))
}

fun fetchShippingAddresses(ctx: Context) {
    // A fresh list is created for each fetch and shared by all the recursive page calls, so later
    // pages append to earlier ones.
    val shippingAddressesList = mutableListOf<ShippingAddress>()
    // This is dispatched before any network call, so the request action always precedes the
    // success or fail action.
    Dispatcher.dispatch(
        RequestShippingAddresses()
    )
    getUserShippingAddresses(
        ctx,
        PageRequest(20, 0),
        shippingAddressesList
    )
}

private fun getUserShippingAddresses(
    ctx: Context,
    pageRequest: PageRequest,
    shippingAddressesList: MutableList<ShippingAddress>
) {
    productOrderRepo.userShippingAddresses(
        ctx, pageRequest,
        object : ProductOrderRepository.ShippingAddressesPageRetrievedListener {
            override fun onSuccess(shippingAddresses: Page<ShippingAddress>) {
                shippingAddressesList.addAll(shippingAddresses.elements)
                // Keeps collecting the following pages into the same list
                if (shippingAddresses.hasNextPage()) {
                    getUserShippingAddresses(
                        ctx,
                        shippingAddresses.nextPage(),
                        shippingAddressesList
                    )
                } else {
                    // Runs after the last page, so the dispatch carries every address collected.
                    Dispatcher.dispatch(
                        SuccessShippingAddresses(
                            shippingAddressesList
                        )
                    )
                }
            }

            // A failure on a later page ends the fetch, and the addresses already gathered from
            // earlier pages are never dispatched.
            override fun onFail(restError: RestError) {
                Dispatcher.dispatch(FailShippingAddresses(restError.message))
            }
        }
    )
}
