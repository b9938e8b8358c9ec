/*
 * Adapts the MercadoPago SDK's Callback for identification types to the app's
 * OnMercadoPagoGetIdentificationTypes listener, which receives either a list or a fixed error
 * message.
 */
package io.braneren.bepretty_clientes.payments

import com.mercadopago.android.px.model.IdentificationType
import com.mercadopago.android.px.model.exceptions.ApiException
import com.mercadopago.android.px.services.Callback

/**
 * Hands MercadoPago's identification types to the form that asked for them.
 */
class DocTypesCallback(private val callback: MercadoPago.OnMercadoPagoGetIdentificationTypes) : Callback<List<IdentificationType>>() {

    override fun success(identificationTypes: List<IdentificationType>?) {
        // A null result is passed on as an empty list, so the listener never receives null on
        // success.
        callback.onMercadoPagoGetIdentificationTypesSuccess(identificationTypes ?: emptyList())
    }

    override fun failure(apiException: ApiException?) {
        // The ApiException is ignored, and the listener always gets this same Spanish message.
        callback.onMercadoPagoGetIdentificationTypesError("No ha sido posible obtener los tipos de identificación")
    }
}
