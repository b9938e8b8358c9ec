package io.braneren.bepretty_clientes.models.requestBuilders

import io.braneren.bepretty_clientes.models.ProductVariant
import io.braneren.bepretty_clientes.models.ShippingAddress
import java.io.Serializable

data class ProductOrderRequest(
    var productOrderId: Int? = null,
    var product_variant: ProductVariant, /* Variante del producto */
    var quantity: Int, /* Cantidad */
    var buyer: ProductOrderRequest.Buyer, /* Información del Cliente que hizo la compra */
    var delivery: ProductOrderRequest.SimpleDelivery? = null, /* Datos de entrega */

) : Serializable {

    data class Buyer(
        var id: Int, /* ID */
        var phone: String?, /* Número de Teléfono */
        var email: String /* Email */
    ) : Serializable

    data class SimpleDelivery(
        var method: String, /* La forma de envío */
        var shipping_address: ShippingAddress? = null /* Dirección donde recibir el paquete */
    ) : Serializable

    class ProductOrderRequestBuilder {
        var nestedId: Int? = null

        fun setId(nestedId: Int?) : ProductOrderRequestBuilder{
            this.nestedId = nestedId
            return this
        }

        fun createProductOrderRequest(
            productVariant: ProductVariant,
            quantity: Int,
            buyerId: Int,
            buyerEmail: String,
            buyerPhone: String?
        ): ProductOrderRequest {

            // Buyer takes phone before email, the reverse of this method's parameters, so swapping
            // them would send the email as the phone.
            val buyer = Buyer(buyerId, buyerPhone, buyerEmail)

            // The result always has a null productOrderId and a null delivery, which stays unset
            // unless assigned afterwards.
            return ProductOrderRequest(null, productVariant, quantity, buyer)
        }
    }
}
