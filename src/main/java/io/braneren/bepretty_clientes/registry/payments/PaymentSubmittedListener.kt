package io.braneren.bepretty_clientes.registry.payments

// The handlers' listener by its short name, as the handlers use it.
typealias PaymentSubmittedListener = PaymentMethodHandler.PaymentSubmittedListener
