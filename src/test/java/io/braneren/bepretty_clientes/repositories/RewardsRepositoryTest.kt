/*
 * Fetches every reward through the rewards repository with a zero limit. It then checks the number
 * of rewards and the category ids parsed from the first reward's trigger data.
 */
package io.braneren.bepretty_clientes.repositories

import io.braneren.bepretty_clientes.models.Reward
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.repositories.impl.RewardsRepositoryImpl
import io.braneren.bepretty_clientes.repositories.listeners.PageRetrievedListener
import org.junit.Assert.assertEquals
import org.junit.Test

class RewardsRepositoryTest : BackendTest() {

    @Test
    fun limitZeroGivesAllRewards() {
        // The listener's page is nullable, so the result of await is unwrapped with !!. A null
        // page ends the test with a NullPointerException instead of an assertion message.
        val page = await<Page<Reward>?> { reply ->
            RewardsRepositoryImpl().getAllRewards(ctx, PageRequest(0, 0), object : PageRetrievedListener<Reward> {
                override fun onPageRetrieved(page: Page<Reward>?) = reply(page)
            })
        }!!
        assertEquals(3, page.elements.size)
        assertEquals(listOf(1), page.elements[0].triggerSpecificationData.categoryIds)
    }
}
