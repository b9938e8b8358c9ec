/*
 * Creates and reads product orders and shipping addresses of the logged-in user through
 * ProductOrderRepositoryImpl. order() wraps any call that reports through
 * ProductOrderRetrievedListener, so create and get share one await, and both fail the test on an
 * error. The address tests check what the server fills in: the owner and default flag of a new
 * address, and the stored list.
 */
package io.braneren.bepretty_clientes.repositories

import com.google.gson.Gson
import io.braneren.bepretty_clientes.models.ProductOrder
import io.braneren.bepretty_clientes.models.ProductVariant
import io.braneren.bepretty_clientes.models.ShippingAddress
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest
import io.braneren.bepretty_clientes.models.requestBuilders.ProductOrderRequest
import io.braneren.bepretty_clientes.models.requestBuilders.ShippingAddressRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.impl.ProductOrderRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test

class ProductOrderRepositoryTest : BackendTest() {

    private val repo = ProductOrderRepositoryImpl()

    @Before
    fun login() = loginAsAna()

    private fun order(start: (ProductOrderRepository.ProductOrderRetrievedListener) -> Unit) = await<ProductOrder> { reply ->
        start(object : ProductOrderRepository.ProductOrderRetrievedListener {
            override fun onSuccess(productOrder: ProductOrder) = reply(productOrder)
            override fun onFail(error: RestError) = fail(error.message)
        })
    }

    @Test
    fun orderIsPricedAndDeliveredToASavedAddress() {
        // Only the id is set on the variant. Parsing a one-field JSON with Gson avoids building
        // the rest of the object.
        val variant = Gson().fromJson("""{"id": 2}""", ProductVariant::class.java)
        val request = ProductOrderRequest.ProductOrderRequestBuilder().createProductOrderRequest(variant, 2, 1, "ana@example.cl", null)
        // The delivery names the saved address by id 1 with an empty street. The created order
        // comes back with the full stored street, so the server resolves the address from the id.
        request.delivery = ProductOrderRequest.SimpleDelivery("deliver_at_location", ShippingAddress(id = 1, streetAddress = ""))
        val created = order { repo.createProductOrder(ctx, request, it) }
        // 29980 is the price before discounts, and the final price is 4000 lower at 25980.
        assertEquals(29980.0, created.price.amount, 0.0)
        assertEquals(25980.0, created.finalPrice.amount, 0.0)
        assertEquals("Los Leones 1200, depto 504, Providencia", created.delivery.shippingAddress.streetAddress)
    }

    @Test
    fun orderOfTheUserById() {
        // Order 1 is read through the user's session and is expected to be already paid.
        val stored = order { repo.getProductOrder(ctx, 1, it) }
        assertEquals("Aceite de Masaje Lavanda", stored.product.name)
        assertTrue(stored.isPaid)
    }

    @Test
    fun addedAddressBelongsToTheUser() {
        // The new address is attached to the session's user and is not made the default.
        val address = await<ShippingAddress> { reply ->
            repo.addShippingAddress(ctx, ShippingAddressRequest("Av. Grecia 1500, Ñuñoa", "Casa azul"), object : ProductOrderRepository.ShippingAddressRetrievedListener {
                override fun onSuccess(shippingAddress: ShippingAddress) = reply(shippingAddress)
                override fun onFail(error: RestError) = fail(error.message)
            })
        }
        assertEquals("ana@example.cl", address.user!!.email)
        assertFalse(address.isDefault!!)
    }

    @Test
    fun addressesOfTheUser() {
        // PageRequest(20, 0) fetches one page, and the saved address that the order test delivers
        // to must come first in it.
        val page = await<Page<ShippingAddress>> { reply ->
            repo.userShippingAddresses(ctx, PageRequest(20, 0), object : ProductOrderRepository.ShippingAddressesPageRetrievedListener {
                override fun onSuccess(shippingAddresses: Page<ShippingAddress>) = reply(shippingAddresses)
                override fun onFail(restError: RestError) = fail(restError.message)
            })
        }
        assertEquals("Los Leones 1200, depto 504, Providencia", page.elements[0].streetAddress)
    }
}
