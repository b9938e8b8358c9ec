package io.braneren.bepretty_clientes.registry

import io.braneren.bepretty_clientes.flux.stores.BookingConfirmationInfoStore
import io.braneren.bepretty_clientes.flux.stores.BookingConfirmationStore
import io.braneren.bepretty_clientes.flux.stores.DeliverySelectionStore
import io.braneren.bepretty_clientes.flux.stores.DeliveryStore
import io.braneren.bepretty_clientes.flux.stores.PaymentSelectionStore
import io.braneren.bepretty_clientes.flux.stores.PaymentStore
import io.braneren.bepretty_clientes.flux.stores.ProductOrderConfirmationInfoStore
import io.braneren.bepretty_clientes.flux.stores.ProductOrderConfirmationStore
import io.braneren.bepretty_clientes.flux.stores.RewardDetailStore
import io.braneren.bepretty_clientes.flux.stores.RewardsStore
import io.braneren.bepretty_clientes.flux.stores.Store

/**
 * Creates every store, so each subscribes itself to the Dispatcher before the first action.
 */
fun initStoreRegistry(): List<Store> = listOf(
    BookingConfirmationInfoStore,
    BookingConfirmationStore,
    DeliverySelectionStore,
    DeliveryStore,
    PaymentSelectionStore,
    PaymentStore,
    ProductOrderConfirmationInfoStore,
    ProductOrderConfirmationStore,
    RewardDetailStore,
    RewardsStore
)
