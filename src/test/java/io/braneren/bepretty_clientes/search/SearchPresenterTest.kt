/*
 * Checks the search presenter's paging with a fake repository in place of the backend. The fake
 * answers synchronously, so every presenter call has its results by the time it returns and no
 * looper needs to run.
 */
package io.braneren.bepretty_clientes.search

import android.content.Context
import io.braneren.bepretty_clientes.models.SearchObject
import io.braneren.bepretty_clientes.models.SearchObjectVenue
import io.braneren.bepretty_clientes.models.requestBuilders.SearchRequest
import io.braneren.bepretty_clientes.presenters.SearchPresenter
import io.braneren.bepretty_clientes.repositories.SearchRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SearchPresenterTest {

    /** Answers at once from 23 numbered venues. */
    private class NumberedVenues : SearchRepository {
        /**
         * The offset of each request, in call order, so the test can check which pages were asked
         * for.
         */
        val offsets = mutableListOf<Int>()

        override fun searchByMatchType(ctx: Context, matchType: String?, query: String?, sortBy: String?, offset: Int, limit: Int,
                                       categories: List<Int>?, neighborhoods: List<String>?, listener: SearchRepository.SearchListener) {
            offsets.add(offset)
            // Returns the ids from offset up to the smaller of offset + limit and 23. With limit
            // 10, offset 20 gives 20, 21 and 22, a short page of three.
            listener.onSearchResults((offset until minOf(offset + limit, 23)).map { venue(it) })
        }

        /**
         * Left empty, so a call to it would never answer its listener.
         */
        override fun search(ctx: Context, searchRequest: SearchRequest, listener: SearchRepository.SearchListener) {}

        private fun venue(id: Int): SearchObject =
                SearchObjectVenue(id, "Salón $id", SearchObjectVenue.ExtraInfoVenue(null, 4f, null, 0.0, 0.0, null, null))
    }

    @Test
    fun pagesFollowTheShownResultsInTheInjectedRepositoryUntilAShortPage() {
        val ctx = RuntimeEnvironment.getApplication()
        val repository = NumberedVenues()
        val presenter = SearchPresenter(null, repository)

        presenter.search(ctx, "venue", "salón", "", listOf(), listOf())
        presenter.getNextPage(ctx)
        presenter.getNextPage(ctx)
        presenter.getNextPage(ctx)

        // The search and the first two getNextPage calls ask for offsets 0, 10 and 20. The third
        // call follows the short page and makes no request.
        assertEquals(listOf(0, 10, 20), repository.offsets)
        assertEquals((0 until 23).toList(), presenter.data.map { it!!.id })
        assertFalse(presenter.hasNextPage)

        presenter.refresh(ctx)
        assertEquals(listOf(0, 10, 20, 0), repository.offsets)
        // Refresh asks for offset 0 again and replaces the 23 entries with 11: the ten venues of
        // the full first page plus one more entry, which the short last page did not get.
        assertEquals(11, presenter.data.size)
    }
}
