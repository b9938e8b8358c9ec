/*
 * Logs in and fetches the saved PayU cards through CreditCardRepositoryImpl. Exactly one card is
 * expected, with its number masked except for the last four digits.
 */
package io.braneren.bepretty_clientes.repositories

import io.braneren.bepretty_clientes.models.CreditCard
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.impl.CreditCardRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test

class CreditCardRepositoryTest : BackendTest() {

    @Test
    fun savedCardsOfOneProvider() {
        loginAsAna()
        val cards = await<List<CreditCard>> { reply ->
            CreditCardRepositoryImpl().getPayUCreditCards(ctx, object : CreditCardRepository.OnCreditCardsFetchedListener {
                override fun onSuccess(creditCards: List<CreditCard>) = reply(creditCards)
                override fun onFail(restError: RestError) = fail(restError.message)
            })
        }
        // Equality on the whole list means any extra card also fails the test.
        assertEquals(listOf("************1111"), cards.map { it.maskedNumber })
    }
}
