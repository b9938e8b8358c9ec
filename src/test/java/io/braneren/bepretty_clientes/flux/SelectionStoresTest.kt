/*
 * Tests three stores that are driven only through Dispatcher: PaymentSelectionStore,
 * DeliverySelectionStore and ProductOrderConfirmationStore. Until options are loaded, a selection
 * is kept as given. After LoadPaymentMethodOptions or LoadDeliveryMethodOptions, a choice the
 * options don't allow is ignored, and a load clears an earlier choice. There are no @Before or
 * @After steps. Each test ends with a reset action that returns its store to its initial state for
 * later tests.
 */
package io.braneren.bepretty_clientes.flux

import io.braneren.bepretty_clientes.application.DeliveryMethod
import io.braneren.bepretty_clientes.flux.actions.FailProductOrderPayment
import io.braneren.bepretty_clientes.flux.actions.LoadDeliveryMethodOptions
import io.braneren.bepretty_clientes.flux.actions.LoadPaymentMethodOptions
import io.braneren.bepretty_clientes.flux.actions.LoadProductOrderToConfirm
import io.braneren.bepretty_clientes.flux.actions.RequestProductOrderPayment
import io.braneren.bepretty_clientes.flux.actions.ResetBookingData
import io.braneren.bepretty_clientes.flux.actions.ResetProductOrderData
import io.braneren.bepretty_clientes.flux.actions.SelectDeliveryMethod
import io.braneren.bepretty_clientes.flux.actions.SelectPaymentOption
import io.braneren.bepretty_clientes.flux.actions.UpdateProductOrderId
import io.braneren.bepretty_clientes.flux.stores.DeliverySelectionStore
import io.braneren.bepretty_clientes.flux.stores.PaymentSelectionStore
import io.braneren.bepretty_clientes.flux.stores.ProductOrderConfirmationStore
import io.braneren.bepretty_clientes.models.Price
import io.braneren.bepretty_clientes.models.ProductAttributes
import io.braneren.bepretty_clientes.models.ProductVariant
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.models.requestBuilders.ProductOrderRequest
import io.braneren.bepretty_clientes.payments.PaymentOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectionStoresTest {

    @Test
    fun paymentOptionMustBeAllowedOnceOptionsAreKnown() {
        Dispatcher.dispatch(SelectPaymentOption(PaymentOption.PAY_U_PAYMENT_OPTION))
        // No options have been loaded yet, so any option is accepted.
        assertEquals(PaymentOption.PAY_U_PAYMENT_OPTION, PaymentSelectionStore.state.paymentOption)

        Dispatcher.dispatch(LoadPaymentMethodOptions(true, false, false, true, false, false))
        // Loading options clears the choice made before, even one made without restrictions.
        assertNull(PaymentSelectionStore.state.paymentOption)
        Dispatcher.dispatch(SelectPaymentOption(PaymentOption.PAY_U_PAYMENT_OPTION))
        // PAY_U is not allowed by the loaded options, so selecting it leaves the choice empty
        // rather than keeping it.
        assertNull(PaymentSelectionStore.state.paymentOption)
        Dispatcher.dispatch(SelectPaymentOption(PaymentOption.WEBPAY_REDCOMPRA_PAYMENT_OPTION))
        assertEquals(PaymentOption.WEBPAY_REDCOMPRA_PAYMENT_OPTION, PaymentSelectionStore.state.paymentOption)

        // The next booking starts with nothing chosen.
        Dispatcher.dispatch(ResetBookingData())
        // A booking reset also resets the payment selection, and the whole state must equal
        // initialState.
        assertEquals(PaymentSelectionStore.initialState, PaymentSelectionStore.state)
    }

    @Test
    fun deliveryMethodMustBeAllowedOnceOptionsAreKnown() {
        Dispatcher.dispatch(LoadDeliveryMethodOptions(false, true))
        Dispatcher.dispatch(SelectDeliveryMethod(DeliveryMethod.DELIVER_AT_LOCATION))
        // These options reject DELIVER_AT_LOCATION but accept PICK_UP_AT_VENUE.
        assertNull(DeliverySelectionStore.state.deliveryMethod)
        Dispatcher.dispatch(SelectDeliveryMethod(DeliveryMethod.PICK_UP_AT_VENUE))
        assertEquals(DeliveryMethod.PICK_UP_AT_VENUE, DeliverySelectionStore.state.deliveryMethod)

        // The next order starts with nothing chosen.
        Dispatcher.dispatch(ResetProductOrderData())
        // It is the product order reset, not the booking reset, that returns the delivery
        // selection to initialState.
        assertEquals(DeliverySelectionStore.initialState, DeliverySelectionStore.state)
    }

    @Test
    fun productOrderKeepsItsIdAndPaymentState() {
        val variant = ProductVariant(5, "SH-300", "Shampoo", "shampoo", "", Price(), null, 3, null, true, ProductAttributes(null, null), Venue())
        // The request is built for two units, buyer id 1 and the given email, with no phone.
        val request = ProductOrderRequest.ProductOrderRequestBuilder().createProductOrderRequest(variant, 2, 1, "ana@example.cl", null)
        Dispatcher.dispatch(LoadProductOrderToConfirm(request))
        Dispatcher.dispatch(RequestProductOrderPayment())
        // Setting the order id while a payment is requested keeps paying true and writes the id
        // into the stored request.
        Dispatcher.dispatch(UpdateProductOrderId(91))
        assertEquals(91, ProductOrderConfirmationStore.state.productOrderRequest!!.productOrderId)
        assertTrue(ProductOrderConfirmationStore.state.paying)

        Dispatcher.dispatch(FailProductOrderPayment("rechazado"))
        // A payment failure ends paying and keeps the message for the screen.
        assertFalse(ProductOrderConfirmationStore.state.paying)
        assertEquals("rechazado", ProductOrderConfirmationStore.state.errorMsg)

        Dispatcher.dispatch(ResetProductOrderData())
        // The reset drops the whole request, not only its id.
        assertNull(ProductOrderConfirmationStore.state.productOrderRequest)
    }
}
