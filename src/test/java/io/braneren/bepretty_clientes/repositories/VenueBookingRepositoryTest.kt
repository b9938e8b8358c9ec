/*
 * Fetches the taken slots of a day and the service price in one request. The repository's listener
 * delivers both together in a single callback, and the test checks each.
 */
package io.braneren.bepretty_clientes.repositories

import io.braneren.bepretty_clientes.models.ServicePrice
import io.braneren.bepretty_clientes.models.UnavailableBooking
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.impl.VenueBookingRepositoryImpl
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test

class VenueBookingRepositoryTest : BackendTest() {

    @Test
    fun takenSlotsOfTheDayWithThePrice() {
        // Both values arrive in one onDataFetched call, so await returns them as a pair and the
        // destructuring splits them back apart.
        val (taken, price) = await<Pair<List<UnavailableBooking>, ServicePrice>> { reply ->
            VenueBookingRepositoryImpl().fetchData(ctx, 5, 14, DateTime.now(), at(7, 6), at(7, 23), true, object : VenueBookingRepository.Listener {
                override fun onDataFetched(unavailableBookings: List<UnavailableBooking>, servicePrice: ServicePrice) = reply(unavailableBookings to servicePrice)
                override fun onFail(error: RestError) = fail(error.message)
            })
        }
        assertEquals(listOf(10), taken.map { it.providerId })
        assertEquals(at(7, 16), taken[0].startDate)
        assertEquals(29990.0, price.price.amount, 0.0)
    }
}
