/*
 * Drives the search screen under Robolectric against the test backend. It covers typed queries and
 * paging, the neighbourhood and category filters with their badge, an order chosen by the caller,
 * and the home screen's filter button. rowTexts reads a list by creating and binding a holder for
 * every position, so rows that are not laid out still count. slide runs the drawer's frames and
 * pickInDialog works the choice dialog. openSearch waits out the screen's delayed first search
 * before any test reads the list.
 */
package io.braneren.bepretty_clientes.search

import android.os.Looper
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.Category
import io.braneren.bepretty_clientes.models.CategoryFilterHeaderItem
import io.braneren.bepretty_clientes.models.CategoryListItem
import io.braneren.bepretty_clientes.models.User
import io.braneren.bepretty_clientes.models.storage.StorageAPI
import io.braneren.bepretty_clientes.repositories.BackendTest
import io.braneren.bepretty_clientes.view.activity.HomePageActivity
import io.braneren.bepretty_clientes.view.activity.SpecificSearchActivity
import io.braneren.bepretty_clientes.view.activity.delegate.FilteredSearchDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The texts that the rows of a list show in the view with the given id, loading rows left out. */
fun rowTexts(list: RecyclerView, textId: Int): List<String> {
    @Suppress("UNCHECKED_CAST")
    val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    return (0 until adapter.itemCount).mapNotNull {
        // Each row gets a fresh holder that is bound directly, so nothing depends on what the list
        // has laid out. Rows without the text view yield null and drop out through mapNotNull.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(it))
        adapter.bindViewHolder(holder, it)
        holder.itemView.findViewById<TextView?>(textId)?.text?.toString()
    }
}

class SearchTest : BackendTest() {

    /**
     * All twelve venues in the order an empty venue query returns them. The first ten form the
     * first page.
     */
    private val allVenues = listOf("Salón Bella Providencia", "Barbería El Bigote", "Uñas Ñuñoa Studio", "Depilación Las Condes",
            "Spa Vitacura Zen", "Maquillaje Reina", "Peluquería Macul Estilo", "San Miguel Beauty", "Barber Club Providencia",
            "Nails & Co Las Condes", "Centro Estético Ñuñoa", "Estudio Santa Lucía")

    private fun openSearch(): SpecificSearchActivity {
        val search = Robolectric.buildActivity(SpecificSearchActivity::class.java,
                SpecificSearchActivity.getCallingIntent(ctx, "venue", "", "", listOf(), listOf(), null)).setup().get()
        // The box's first text starts a search a second later, after the fragment's own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val refresh = search.findViewById<SwipeRefreshLayout>(R.id.refresh)
        val list = search.findViewById<RecyclerView>(R.id.results_list)
        // Eleven items means the first page's ten venues plus the loading row. Also waiting for
        // refreshing to end avoids reading a list that is still being filled.
        idleUntil("first page") { !refresh.isRefreshing && list.adapter!!.itemCount == 11 }
        return search
    }

    private fun venues(search: SpecificSearchActivity) = rowTexts(search.findViewById(R.id.results_list), R.id.venueName)

    @Test
    fun typedQueryShowsItsVenuesAndScrollingBringsTheNextPage() {
        val search = openSearch()
        val list = search.findViewById<RecyclerView>(R.id.results_list)
        assertEquals(allVenues.take(10), venues(search))
        assertEquals("the loading row ends a page that may have more", 11, list.adapter!!.itemCount)

        // Scrolling to the loading row brings the second page. Twelve items then means all venues
        // and no loading row, since that page was short.
        list.scrollToPosition(10)
        idleUntil("second page") { list.adapter!!.itemCount == 12 }
        assertEquals(allVenues, venues(search))

        search.findViewById<EditText>(R.id.search_box).setText("providencia")
        // Typing also starts its search only a second later, so the clock is advanced before
        // waiting for the results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idleUntil("typed query's venues") { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("Salón Bella Providencia", "Barber Club Providencia"), venues(search))
        assertEquals(View.GONE, search.findViewById<View>(R.id.noResults).visibility)

        search.findViewById<EditText>(R.id.search_box).setText("peluquería de gatos")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A query with no matches must show the no-results view, which the previous query left
        // hidden.
        idleUntil("no results") { search.findViewById<View>(R.id.noResults).visibility == View.VISIBLE }
    }

    @Test
    fun neighbourhoodFilterNarrowsTheSearchAndShowsInTheBadge() {
        val search = openSearch()
        val drawer = search.findViewById<DrawerLayout>(R.id.activity_filtered_search_drawer_layout)
        search.findViewById<View>(R.id.toggle_filters_button).performClick()
        // The drawer opens by sliding, so its frames are run before checking that it is open.
        slide(drawer)
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT))
        val hoods = search.findViewById<RecyclerView>(R.id.neighborhood_filters_view)
        // Before a pick, only the header row with its label is listed.
        assertEquals(listOf("Comuna"), rowTexts(hoods, R.id.editable_label))

        pickInDialog(hoods, "Ñuñoa")
        assertEquals(listOf("Comuna", "Ñuñoa"), rowTexts(hoods, R.id.editable_label))
        search.findViewById<View>(R.id.close_drawer).performClick()
        slide(drawer)

        idleUntil("venues of Ñuñoa") { search.findViewById<RecyclerView>(R.id.results_list).adapter!!.itemCount == 2 }
        assertEquals(listOf("Uñas Ñuñoa Studio", "Centro Estético Ñuñoa"), venues(search))
        // With one filter set, the badge shows 1 and filtersImg is gone. In the next test it shows
        // again once no listed filter is left.
        assertEquals("1", search.findViewById<TextView>(R.id.activeFilters).text.toString())
        assertEquals(View.GONE, search.findViewById<View>(R.id.filtersImg).visibility)
    }

    @Test
    fun callersOrderAndCategoriesReachTheSearchAndOnlyTheListedOnesCountInTheBadge() {
        // The badge is expected to count only the one CategoryListItem, not the header and not the
        // Category passed on its own.
        val categories = listOf(CategoryFilterHeaderItem("Tratamientos"), CategoryListItem(Category(6, "Barbería")))
        val search = Robolectric.buildActivity(SpecificSearchActivity::class.java, SpecificSearchActivity.getCallingIntent(ctx, "venue", "",
                FilteredSearchDelegate.ORDER_RATING, listOf(), categories, Category(3, "Depilación"))).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val list = search.findViewById<RecyclerView>(R.id.results_list)
        idleUntil("barbers and waxing by rating") { list.adapter!!.itemCount == 5 }
        // Barbers and waxing venues together, sorted by rating. The order differs from the empty
        // query's order in allVenues.
        assertEquals(listOf("Barber Club Providencia", "Depilación Las Condes", "Barbería El Bigote", "Centro Estético Ñuñoa", "San Miguel Beauty"),
                venues(search))
        assertEquals("Depilación", search.findViewById<TextView>(R.id.categoryLabel).text.toString())
        assertEquals("1", search.findViewById<TextView>(R.id.activeFilters).text.toString())
        assertTrue(search.findViewById<View>(R.id.order_by_rating).isSelected)

        val drawer = search.findViewById<DrawerLayout>(R.id.activity_filtered_search_drawer_layout)
        search.findViewById<View>(R.id.toggle_filters_button).performClick()
        slide(drawer)
        // Position 1 is the barber row under the header. Removing it leaves only the category
        // passed on its own.
        search.findViewById<RecyclerView>(R.id.category_filters_view).findViewHolderForAdapterPosition(1)!!
                .itemView.findViewById<View>(R.id.editable_remove).performClick()
        search.findViewById<View>(R.id.order_by_relevant).performClick()
        // Choosing relevance deselects rating at once, while the drawer is still open.
        assertFalse(search.findViewById<View>(R.id.order_by_rating).isSelected)
        search.findViewById<View>(R.id.close_drawer).performClick()
        slide(drawer)

        idleUntil("waxing by id") { list.adapter!!.itemCount == 3 }
        // With the barber filter gone, only the waxing venues remain, and no longer by rating.
        assertEquals(listOf("Depilación Las Condes", "San Miguel Beauty", "Centro Estético Ñuñoa"), venues(search))
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.filtersImg).visibility)
    }

    @Test
    fun homeSearchTabsFilterButtonOpensTheSearchScreen() {
        // A stored user with an email is saved first, since a stored user without one is sent from
        // home to sign-up, as StartTest shows.
        StorageAPI(ctx).saveUser(User().apply { id = 1; email = "ana@example.cl" })
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        home.findViewById<View>(R.id.toggle_filters_button).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(SpecificSearchActivity::class.java.name, next.component!!.className)
        assertEquals("venue", next.getStringExtra(SpecificSearchActivity.MATCH_TYPE))
    }

    /** Runs the frames of the drawer's slide, which Robolectric does not draw by itself. */
    private fun slide(drawer: DrawerLayout) = repeat(40) {
        // Forty frames of 16 ms advance the clock by 640 ms, and computeScroll moves the drawer
        // one step after each frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        drawer.computeScroll()
    }

    /** Taps the header's add button, checks the named choice in the dialog and confirms. */
    private fun pickInDialog(filters: RecyclerView, label: String) {
        filters.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.editable_add).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val choices = dialog.findViewById<RecyclerView>(R.id.selection_list)!!
        // The choices may arrive after the dialog shows, so the test waits until there is at least
        // one before reading them.
        idleUntil("choices") { (choices.adapter?.itemCount ?: 0) > 0 }
        val position = rowTexts(choices, R.id.selectable_element).indexOf(label)
        // The choice may lie outside the rows laid out so far, so the list scrolls to it and the
        // looper runs the layout before its holder is looked up.
        choices.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        choices.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs what the confirm click posts, so the filter rows show the pick when the caller
        // reads them.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
