/*
 * Tests the reward detail screen and the credits action through the flux layer. open() dispatches
 * SelectReward before it builds RewardDetailActivity, so the selection is in place when the screen
 * starts. The tests then poll RewardDetailStore.state for the pages of services the screen
 * fetches. Rewards are parsed from JSON, so each test controls which fields are null or missing.
 * Every opened controller is kept in screens and destroyed after the test. The credits test swaps
 * the top-level userRepository for a delegating object and restores the original in a finally
 * block.
 */
package io.braneren.bepretty_clientes.products

import android.content.Context
import android.view.View
import com.google.gson.Gson
import io.braneren.bepretty_clientes.flux.ASYNC_STATE_DONE
import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.flux.actions.SelectReward
import io.braneren.bepretty_clientes.flux.actions.fetchTotalCredits
import io.braneren.bepretty_clientes.flux.actions.userRepository
import io.braneren.bepretty_clientes.flux.stores.RewardsStore
import io.braneren.bepretty_clientes.flux.stores.RewardDetailStore
import io.braneren.bepretty_clientes.models.Category
import io.braneren.bepretty_clientes.models.Reward
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.UserRepository
import io.braneren.bepretty_clientes.repositories.impl.CategoryRepositoryImpl
import io.braneren.bepretty_clientes.repositories.listeners.DataFetchedListener
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener
import io.braneren.bepretty_clientes.view.activity.RewardDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

class RewardScreensTest : ScreenTest() {

    /**
     * A plain Gson instance is used, so the test JSON alone decides which fields are set, null or
     * absent.
     */
    private fun reward(json: String): Reward = Gson().fromJson(json, Reward::class.java)

    /**
     * Holds the controllers of every screen opened in the current test, for closeScreens to
     * destroy.
     */
    private val screens = mutableListOf<ActivityController<RewardDetailActivity>>()

    /**
     * Order matters here: the reward is selected before the activity is built and set up.
     */
    private fun open(reward: Reward): RewardDetailActivity {
        Dispatcher.dispatch(SelectReward(reward))
        val controller = Robolectric.buildActivity(RewardDetailActivity::class.java, RewardDetailActivity.getCallingIntent(ctx)).setup()
        screens.add(controller)
        return controller.get()
    }

    /** A screen left open would keep listening to the store and fetching in later tests. */
    @After
    fun closeScreens() = screens.forEach { it.destroy() }

    @Test
    fun detailShowsTheValueAndConditionsAndPagesTheServices() {
        // The categories the app loads are kept for the conditions.
        await<List<Category>> { reply ->
            CategoryRepositoryImpl().getCategories(ctx, object : DataRetrievedListener<List<Category>> {
                override fun onDataRetrieved(data: List<Category>) = reply(data)
                override fun onFail(restError: RestError?) = fail(restError?.message)
            })
        }
        // A percentage reward for two category ids, with a minimum service price and a maximum
        // payout. The categories text below expects a single name for these two ids.
        val screen = open(reward("""{"id": 1, "description": "10% de vuelta", "mobile_banner": "https://images.example.cl/r.jpg",
            "valid_from": "2024-01-01T00:00:00-03:00", "valid_to": "2030-12-31T23:59:59-03:00",
            "trigger_specification_data": {"category_ids": [1, 9], "min_value": {"amount": "10000.00", "currency": "CLP"}, "platform": "mobile", "payment_method": "credit_card"},
            "good_creation_data": {"fixed_value": null, "percentual_value": 10.0, "min_value": null, "max_value": {"amount": "5000.00", "currency": "CLP"}}}"""))
        // Pages hold ten services, so the first load is complete when the store has exactly 10
        // services and the status is ASYNC_STATE_DONE.
        waitUntil("first page of services") { RewardDetailStore.state.services.size == 10 && RewardDetailStore.state.status == ASYNC_STATE_DONE }

        // percentual_value 10.0 is shown as "10%". Amounts such as 5000.00 and 10000.00 are shown
        // with a dot as thousands separator, so the checks look for "5.000" and "10.000".
        assertEquals("10%", screen.rewardTextView.text.toString())
        assertTrue(screen.maximumRewardTextView.text.contains("5.000"))
        assertTrue(screen.minimumServicePriceToWinTextView.text.contains("10.000"))
        assertEquals("Peluquería", screen.categoriesTextView.text.toString())
        assertEquals("Solo en la app", screen.platformTextView.text.toString())
        assertEquals("Pago con tarjeta", screen.paymentMethodAllowedTextView.text.toString())
        // With both dates present they are shown as day-month-year, joined by " - ". The last test
        // covers each date missing.
        assertEquals("01-01-2024 - 31-12-2030", screen.couponValidityTextView.text.toString())
        // texts() gathers every TextView under the header, so this check does not depend on the
        // header's layout. The platform and payment conditions share the first numbered line, and
        // the category condition takes the second.
        assertTrue(texts(screen.rewardHeaderView).contains("1) Solo pagando con tarjeta en la app\n2) Solo en Peluquería"))

        screen.seeMoreButton.performClick()
        assertEquals(View.VISIBLE, screen.additionalInfo.visibility)

        // Asks the presenter for the next page directly. The store must append it, reaching 20,
        // and the list adapter must show all of them.
        screen.rewardDetailPresenter.loadRewardServices()
        waitUntil("second page of services") { RewardDetailStore.state.services.size == 20 }
        assertEquals(20, screen.servicesList.adapter!!.itemCount)
    }

    @Test
    fun creditsAnsweredWithoutAnAmountEndTheLoadingWithAnError() {
        // The real repository is kept so the finally block can restore it. Otherwise an exception
        // from fetchTotalCredits would leave the fake in place for later tests.
        val backend = userRepository
        // Delegates everything to the original except getTotalCredits, which answers at once,
        // inside the call, with a null amount.
        userRepository = object : UserRepository by backend {
            override fun getTotalCredits(ctx: Context, listener: DataFetchedListener<Double>) = listener.onDataRetrieved(null)
        }
        try {
            fetchTotalCredits(ctx)
        } finally {
            userRepository = backend
        }
        // No wait is needed because the fake answers during fetchTotalCredits. A null amount ends
        // the load with status ASYNC_STATE_DONE and an error carrying the failed_to_get_credits
        // text.
        assertEquals(ASYNC_STATE_DONE, RewardsStore.state.status)
        assertEquals(ctx.getString(R.string.failed_to_get_credits), RewardsStore.state.error!!.message)
    }

    @Test
    fun detailWithoutLimitsOrStoredCategories() {
        // A fixed-value reward with no minimum, no maximum, no platform, no payment method and no
        // start date. This test loads no categories first, and the categories text expected is the
        // any-category one.
        val screen = open(reward("""{"id": 2, "description": "Créditos fijos", "mobile_banner": null, "valid_from": null, "valid_to": "2030-12-31",
            "trigger_specification_data": {"category_ids": [2], "min_value": null, "platform": null, "payment_method": null},
            "good_creation_data": {"fixed_value": {"amount": "2000.00", "currency": "CLP"}, "percentual_value": 0.0, "min_value": null, "max_value": null}}"""))
        // With these fields null, the whole header view is hidden.
        assertEquals(View.GONE, screen.rewardHeaderView.visibility)
        // fixed_value takes the place of the percentage, so 2000.00 is shown as 2.000.
        assertTrue(screen.rewardTextView.text.contains("2.000"))
        assertEquals("Cualquiera", screen.categoriesTextView.text.toString())
        assertEquals("Sin mínimo", screen.minimumServicePriceTextView.text.toString())
        assertEquals("Sin máximo", screen.maximumRewardTextView.text.toString())
        // With only valid_to set, the text is "Hasta el" followed by the end date.
        assertEquals("Hasta el 31-12-2030", screen.couponValidityTextView.text.toString())

        // renderAdditionalInfo can be called again on an open screen with another reward. This
        // minimal one has only valid_from, so the text switches to "Desde el" followed by the
        // start date.
        screen.renderAdditionalInfo(reward("""{"id": 3, "valid_from": "2024-01-01", "valid_to": null,
            "trigger_specification_data": {"category_ids": []}, "good_creation_data": {"percentual_value": 5.0}}"""))
        assertEquals("Desde el 01-01-2024", screen.couponValidityTextView.text.toString())
    }
}
