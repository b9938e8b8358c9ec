/*
 * Checks the promotions repository against the backend that BackendTest provides: one test reads a
 * page of discount types and the other reads a single one by its slug. Each test wraps the
 * repository's listener in await. onSuccess hands its value to reply, which becomes the result of
 * await, and any failure callback fails the test with its message.
 */
package io.braneren.bepretty_clientes.repositories

import io.braneren.bepretty_clientes.models.DiscountType
import io.braneren.bepretty_clientes.models.requestBuilders.DiscountTypeRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.impl.PromotionsRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test

class PromotionsRepositoryTest : BackendTest() {

    private val repo = PromotionsRepositoryImpl()

    @Test
    fun activePromotionsOfTheAppWithoutBenefits() {
        val page = await<Page<DiscountType>> { reply ->
            repo.discountTypes(ctx, DiscountTypeRequest(10, 0), object : PromotionsRepository.DiscountTypesPageRetrievedListener {
                override fun onSuccess(discountTypes: Page<DiscountType>) = reply(discountTypes)
                override fun onFail(error: RestError) = fail(error.message)
            })
        }
        // assertEquals compares the lists element by element, so the slugs must also arrive in
        // this order.
        assertEquals(listOf("dia-de-la-madre", "martes-de-unas"), page.elements.map { it.slug })
    }

    @Test
    fun promotionBySlug() {
        val promotion = await<DiscountType> { reply ->
            repo.discountType(ctx, "martes-de-unas", object : PromotionsRepository.DiscountTypeRetrievedListener {
                override fun onSuccess(discountType: DiscountType) = reply(discountType)
                override fun onError(error_message: String, error_code: Int?) = fail(error_message)
            })
        }
        assertEquals("Martes de Uñas", promotion.name)
    }
}
