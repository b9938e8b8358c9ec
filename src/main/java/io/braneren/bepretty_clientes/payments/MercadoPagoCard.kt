/*
 * Carries a card form's values into MercadoPagoImpl, where they build the SDK's CardToken.
 */
package io.braneren.bepretty_clientes.payments

import com.mercadopago.android.px.model.IdentificationType
import com.mercadopago.android.px.model.Issuer
import com.mercadopago.android.px.model.PaymentMethod

/**
 * Only number is non-null, and tokenizeNewCard rejects a card whose paymentMethod is still null.
 */
class MercadoPagoCard(
        val number: String,
        val nameCard: String?,
        val payerId: String?,
        val expirationMonth: Int?,
        val expirationYear: Int?,
        val securityNumber: String?,
        val paymentMethod: PaymentMethod?,
        val cardIssuer: Issuer?,
        val identificationName: String?,
        val identificationType: IdentificationType?,
        val identificationNumber: String?
)
