/*
 * Drives the promotions list and promotion detail screens under Robolectric against the backend
 * that BackendTest starts for the class. Each asynchronous load is followed by
 * ScreenTest.waitUntil, which runs the main looper until a condition holds. The list test checks
 * the first page, one further page request, a refresh and a click that opens the detail screen.
 * The failure test swaps the API base URL property only while the list is created. The detail test
 * opens one known slug and one unknown slug.
 */
package io.braneren.bepretty_clientes.products

import android.view.View
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.models.SearchObjectService
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest
import io.braneren.bepretty_clientes.view.activity.PromotionDetailActivity
import io.braneren.bepretty_clientes.view.activity.PromotionsListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PromotionScreensTest : ScreenTest() {

    /**
     * setup() takes the activity through to resumed, and each test waits for data right after
     * without asking for it, so the fragment has already started its first load.
     */
    private fun list() = Robolectric.buildActivity(PromotionsListActivity::class.java, PromotionsListActivity.getCallingIntent(ctx)).setup().get()

    @Test
    fun listPagesRefreshesAndOpensAPromotion() {
        val fragment = list().promotionsListFragment
        // The names are only read once refresh.isRefreshing has turned false.
        waitUntil("first page") { !fragment.refresh.isRefreshing }
        assertEquals(listOf("Día de la Madre", "Martes de Uñas"), fragment.promotionsAdapter.discountTypes.map { it!!.name })

        // One promotion per page: the list pages on by itself until the backend has no more.
        fragment.getPromotions(ctx, PageRequest(1, 0), true)
        // The size alone is already 2 before the extra request, so the wait also needs isLoading
        // to be false. The same two names are expected afterwards, so the request leaves the list
        // unchanged.
        waitUntil("second page") { fragment.promotionsAdapter.discountTypes.size == 2 && !fragment.isLoading }
        assertEquals(listOf("Día de la Madre", "Martes de Uñas"), fragment.promotionsAdapter.discountTypes.map { it?.name })

        // A refresh must replace the items, not append to them, so the count stays at 2.
        fragment.refresh(ctx)
        waitUntil("refreshed") { !fragment.isLoading }
        assertEquals(2, fragment.promotionsAdapter.discountTypes.size)

        // The click is judged only by the activity it starts, which is read from the shadow of the
        // fragment's activity.
        fragment.promotionsView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = shadowOf(fragment.activity).nextStartedActivity
        assertEquals(PromotionDetailActivity::class.java.name, detail.component!!.className)
    }

    @Test
    fun failureShowsTheEmptyViewUntilARefreshSucceeds() {
        // This is set before list() so that the first load fails. The finally block puts baseUrl
        // back even if the wait throws, so the refresh below and later tests reach the backend
        // again.
        System.setProperty(CountryConfigurationFactory.API_BASE_URL_PROPERTY, "http://127.0.0.1:1")
        val fragment = try {
            list().promotionsListFragment.also { f -> waitUntil("failure") { !f.isLoading } }
        } finally {
            System.setProperty(CountryConfigurationFactory.API_BASE_URL_PROPERTY, baseUrl)
        }
        assertEquals(View.VISIBLE, fragment.emptyView.visibility)
        assertEquals(View.GONE, fragment.promotionsView.visibility)

        // The refresh runs with the restored base URL and must switch both visibilities back.
        fragment.refresh(ctx)
        waitUntil("refreshed") { !fragment.isLoading }
        assertEquals(View.GONE, fragment.emptyView.visibility)
        assertEquals(View.VISIBLE, fragment.promotionsView.visibility)
    }

    @Test
    fun slugOpensItsPromotionGroupedByCategoryAndAnUnknownOneIsNotFound() {
        val promotion = Robolectric.buildActivity(PromotionDetailActivity::class.java,
            PromotionDetailActivity.getCallingIntent(ctx, "dia-de-la-madre")).setup().get()
        // The wait needs both conditions: the loader hidden and at least one category group
        // present.
        waitUntil("venues and services") { promotion.loader.visibility == View.GONE && promotion.categorySearchObjects.isNotEmpty() }
        assertEquals("Día de la Madre", promotion.discountType!!.name)
        // Venues go under each of their categories, the promotion's services under theirs, in name order.
        assertEquals(listOf("Depilación", "Maquillaje", "Peluquería", "Uñas"), promotion.categorySearchObjects.map { it.first.name })
        // Only groups holding a SearchObjectService count here, so of the four categories just
        // these two carry the promotion's services.
        assertEquals(listOf("Depilación", "Peluquería"),
            promotion.categorySearchObjects.filter { group -> group.second.any { it is SearchObjectService } }.map { it.first.name })

        val unknown = Robolectric.buildActivity(PromotionDetailActivity::class.java,
            PromotionDetailActivity.getCallingIntent(ctx, "no-existe")).setup().get()
        // An unknown slug makes the screen finish itself; waiting on isFinishing covers the round
        // trip to the backend.
        waitUntil("closed") { unknown.isFinishing }
        // The message outlives the screen that closes.
        assertEquals(ctx.getString(R.string.promotion_not_found), ShadowToast.getTextOfLatestToast())
    }
}
