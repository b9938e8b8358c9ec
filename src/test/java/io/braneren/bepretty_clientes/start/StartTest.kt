/*
 * Follows the app from its splash screen through onboarding, login and sign-up to home, its tabs,
 * the bookings, the profile and logout, all against the test backend under Robolectric. startApp
 * builds the splash screen, advances the clock three seconds and returns the first screen it
 * starts. nextScreen idles until some intent has been started, and screen reduces an intent to its
 * activity's class name. Stored state decides which path a start takes, so each test sets it up
 * before building its first activity. That state comes from StorageAPI, OnBoardingUtil, shared
 * preferences or the Facebook access token.
 */
package io.braneren.bepretty_clientes.start

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.facebook.AccessToken
import com.rahimlis.badgedtablayout.BadgedTabLayout
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.flux.stores.RewardDetailStore
import io.braneren.bepretty_clientes.models.Booking
import io.braneren.bepretty_clientes.models.User
import io.braneren.bepretty_clientes.models.VenueItem
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.impl.UserRepositoryImpl
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener
import io.braneren.bepretty_clientes.view.fragments.UserBookingsFragment
import io.braneren.bepretty_clientes.models.storage.StorageAPI
import io.braneren.bepretty_clientes.repositories.BackendTest
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.view.activity.HomePageActivity
import io.braneren.bepretty_clientes.view.activity.MainActivity
import io.braneren.bepretty_clientes.view.activity.OnboardingActivity
import io.braneren.bepretty_clientes.view.activity.SignupActivity
import io.braneren.bepretty_clientes.view.activity.SplashActivity
import io.braneren.bepretty_clientes.view.activity.UserProfileActivity
import io.braneren.bepretty_clientes.view.components.RewardsList
import io.braneren.bepretty_clientes.view.util.OnBoardingUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StartTest : BackendTest() {

    /**
     * A user with id, email, names and phone. Tests store it so the app starts logged in, and the
     * profile test reads its phone.
     */
    private val ana = User().apply { id = 1; email = "ana@example.cl"; first_name = "Ana"; last_name = "Rojas"; phone = "+56912345678" }

    /** Runs the start until it opens its next screen. */
    private fun startApp(intent: Intent = Intent(ctx, SplashActivity::class.java)): Pair<SplashActivity, Intent?> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // The clock is advanced three seconds before looking for a started screen, and nextScreen
        // keeps idling if none is there yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return splash to nextScreen(splash)
    }

    private fun nextScreen(activity: android.app.Activity): Intent {
        var next: Intent? = null
        // Robolectric's nextStartedActivity removes the intent it returns, so the first one found
        // is kept in next and never polled again.
        idleUntil("next screen") { next = next ?: shadowOf(activity).nextStartedActivity; next != null }
        return next!!
    }

    /**
     * Keeps only the part of the short class name after the last dot, such as HomePageActivity.
     */
    private fun screen(intent: Intent?) = intent!!.component!!.shortClassName.substringAfterLast('.')

    @Test
    fun firstRunGoesThroughOnboardingToLoginOnce() {
        val (splash, onboardingIntent) = startApp()
        assertEquals("OnboardingActivity", screen(onboardingIntent))
        assertTrue(splash.isFinishing)

        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, onboardingIntent).setup().get()
        val skip = onboarding.findViewById<Button>(R.id.skip)
        // The first tap on skip does not leave. It changes the button's text to the not-now label,
        // and only the second tap opens login.
        skip.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(onboarding.getString(R.string.not_now), skip.text.toString())
        skip.performClick()
        val login = shadowOf(onboarding).nextStartedActivity
        assertEquals("MainActivity", screen(login))
        assertTrue(login.getBooleanExtra(MainActivity.FINISHED_ONBOARDING, false))

        // A second start goes straight to login, since onboarding is now recorded as done.
        assertEquals("MainActivity", screen(startApp().second))
    }

    @Test
    fun loginStoresTheUserAndOpensHomeWithItsTabs() {
        OnBoardingUtil.setOnboardingCompleted(ctx)
        val login = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.email).setText("ana@example.cl")
        // A wrong password keeps the login screen open and shows the backend's error text.
        login.findViewById<EditText>(R.id.password).setText("equivocada")
        login.findViewById<Button>(R.id.login_button).performClick()
        val error = login.findViewById<TextView>(R.id.login_error)
        idleUntil { error.text.isNotEmpty() }
        assertEquals("Correo o contraseña incorrectos", error.text.toString())

        login.findViewById<EditText>(R.id.password).setText("secreto")
        login.findViewById<Button>(R.id.login_button).performClick()
        val home = nextScreen(login)
        assertEquals("HomePageActivity", screen(home))
        // The logged-in user is written to storage, which later starts read.
        assertEquals("ana@example.cl", StorageAPI(ctx).user!!.email)

        val homePage = Robolectric.buildActivity(HomePageActivity::class.java, home).setup().get()
        // Search, bookings, the three web tabs Chile has, the home page and the favourites.
        assertEquals(7, homePage.findViewById<BadgedTabLayout>(R.id.tab_layout).tabCount)
        // Tab 1 is the bookings tab, following the order listed in the comment above.
        homePage.findViewById<BadgedTabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        val bookings = homePage.findViewById<RecyclerView>(R.id.bookings_list)
        idleUntil { (bookings.adapter?.itemCount ?: 0) > 0 }

        homePage.findViewById<Button>(R.id.profile_button).performClick()
        assertEquals("UserProfileActivity", screen(shadowOf(homePage).nextStartedActivity))

        // The first Back returns to the home tab instead of leaving, and only the second one
        // finishes the activity.
        homePage.onBackPressed()
        assertEquals(HomePageActivity.HOME_TAB, homePage.viewPager.currentItem)
        homePage.onBackPressed()
        assertTrue(homePage.isFinishing)
    }

    @Test
    fun homePageTabOpensARewardAndFavouritesTabListsTheFavouriteVenues() {
        loginAsAna()
        StorageAPI(ctx).saveUser(ana)
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        val tabs = home.findViewById<BadgedTabLayout>(R.id.tab_layout)
        // Index 5 is the home page tab, following the order listed in the earlier test.
        tabs.getTabAt(5)!!.select()
        val strip = home.findViewById<RewardsList>(R.id.rewardsList)
        idleUntil("rewards and credits") { strip.rewardsListAdapter!!.itemCount == 3 && strip.totalPrettyCreditsView!!.isShown }
        // The credit total of 12000 is shown with a dot as the thousands separator, as 12.000.
        assertTrue(strip.totalPrettyCreditsTextView!!.text.contains("12.000"))
        // Holders exist only after layout, so the test waits for the second card before clicking
        // it.
        idleUntil("cards laid out") { strip.rewardsList!!.findViewHolderForAdapterPosition(1) != null }
        strip.rewardsList!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("RewardDetailActivity", screen(shadowOf(home).nextStartedActivity))
        // The click leaves the reward with id 2 in RewardDetailStore's state.
        assertEquals(2, RewardDetailStore.state.reward!!.id)

        tabs.getTabAt(6)!!.select()
        val favourites = home.findViewById<ListView>(R.id.favoriteVenuesList)
        idleUntil("favourites") { favourites.adapter?.count == 2 }
        // VenueItem holds ids as strings, hence "1" and "5".
        assertEquals(listOf("1", "5"), (0 until 2).map { (favourites.adapter.getItem(it) as VenueItem).id })
        // The search button of an empty list goes to the first tab; its debouncing listener takes clicks again once idle.
        home.findViewById<Button>(R.id.searchVenues).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Tab 0 is the search tab.
        assertEquals(0, home.viewPager.currentItem)
    }

    @Test
    fun storedUserStartsOnHomeOrOnTheNotificationsTarget() {
        StorageAPI(ctx).saveUser(ana)
        OnBoardingUtil.setOnboardingCompleted(ctx)
        // A stored user with onboarding done starts straight on home.
        assertEquals("HomePageActivity", screen(startApp().second))

        // Started again at once, as after leaving the app and coming back.
        val tapped = Intent(ctx, SplashActivity::class.java).putExtra("type", "booking").putExtra("booking_id", "55").putExtra("id", "9")
        // The extras describe a booking notification. The splash screen starts both booking detail
        // and home, and the set comparison ignores which of them is taken first.
        val (splash, first) = startApp(tapped)
        // The target opens above home, so Back lands on home.
        assertEquals(setOf("BookingDetailActivity", "HomePageActivity"), setOf(screen(first), screen(shadowOf(splash).nextStartedActivity)))

        // A view link carrying a venue id opens that venue's detail.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.cl/link?venue_id=3&coupon_code=VERANO"), ctx, SplashActivity::class.java)
        assertEquals("VenueDetailActivity", screen(startApp(link).second))
    }

    @Test
    fun aBookingCancelledInItsDetailMovesToThePastBookings() {
        loginAsAna()
        StorageAPI(ctx).saveUser(ana)
        val pending = await<List<Booking>> { reply ->
            UserRepositoryImpl().getBookings(ctx, UserBookingsFragment.PENDING, PageRequest(0, 0), object : DataRetrievedListener<Page<Booking>> {
                override fun onDataRetrieved(data: Page<Booking>) = reply(data.elements)
                override fun onFail(restError: RestError?) = fail(restError?.message)
            })
        }
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        home.findViewById<BadgedTabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        val list = home.findViewById<RecyclerView>(R.id.bookings_list)
        val bookings = list.adapter!!
        // The past header follows the coming bookings.
        val pastHeader = { (0 until bookings.itemCount).last { bookings.getItemViewType(it) == 0 } }
        // More than pending.size + 2 items means both headers, every pending booking and at least
        // one past booking are in the list.
        idleUntil { bookings.itemCount > pending.size + 2 }
        // The coming header is at 0 and the pending bookings follow it, so the past header sits at
        // 1 + pending.size, for example at 4 with three pending.
        assertEquals(1 + pending.size, pastHeader())

        list.measure(0, 0)
        // Measuring and laying out the list creates its holders, so position 1, the first pending
        // booking, can be clicked.
        list.layout(0, 0, 720, 2000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = shadowOf(home).nextStartedActivityForResult
        assertEquals("BookingDetailActivity", screen(detail.intent))

        // The cancelled booking returns as the result's extra. The list moves it below the past
        // header, which then sits at pending.size.
        pending[0].status = Booking.STATUS_CANCELLED
        shadowOf(home).receiveResult(detail.intent, 3, Intent().putExtra("booking", pending[0]))
        assertEquals(pending.size, pastHeader())
    }

    /** Starts with a Facebook token and no stored user: the login screen opens first. */
    private fun startWithFacebook(): SplashActivity {
        OnBoardingUtil.setOnboardingCompleted(ctx)
        // A current Facebook token with no stored user first sends the splash screen to login. The
        // tests below check where the app goes from there.
        AccessToken.setCurrentAccessToken(AccessToken("fb-token-de-luisa", ctx.getString(R.string.facebook_app_id), "fb-user-1",
            null, null, null, null, null, null))
        val (splash, login) = startApp()
        assertEquals("MainActivity", screen(login))
        return splash
    }

    @Test
    fun aFacebookTokenLogsTheUserInFromTheStart() {
        assertEquals("HomePageActivity", screen(nextScreen(startWithFacebook())))
        // A positive id shows that a user came back from the backend and was stored.
        assertTrue(StorageAPI(ctx).user!!.id > 0)
    }

    @Test
    fun aFacebookLoginWithAStoredLinkOpensOnlyTheLinkedVenue() {
        // A link for the current country is stored in the deepLink preferences before the start,
        // so it is followed after the Facebook login.
        ctx.getSharedPreferences("deepLink", Context.MODE_PRIVATE).edit()
            .putString("country_code", Libcomun.getStoredCountryCode(ctx)).putInt("venue_id", 3).apply()
        val splash = startWithFacebook()
        assertEquals("VenueDetailActivity", screen(nextScreen(splash)))
        // Only the venue detail starts, and no home screen is queued after it.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun storedUserWithoutEmailIsLoggedOutAndSentToSignUp() {
        StorageAPI(ctx).saveUser(User().apply { id = 7; first_name = "Sin"; last_name = "Email" })
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        // Building home is enough, since the switch to sign-up and the clearing of the user happen
        // during setup.
        val signup = shadowOf(home).nextStartedActivity
        assertEquals("SignupActivity", screen(signup))
        assertNull(StorageAPI(ctx).user)
        val signupScreen = Robolectric.buildActivity(SignupActivity::class.java, signup).setup().get()
        assertEquals(ctx.getString(R.string.error_user_without_email), signupScreen.findViewById<TextView>(R.id.signup_message).text.toString())
    }

    @Test
    fun profileSavesItsFieldsAndLogsOutToTheStart() {
        loginAsAna()
        StorageAPI(ctx).saveUser(ana)
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java, UserProfileActivity.getCallingIntent(ctx, ana)).setup().get()
        val phone = profile.findViewById<EditText>(R.id.phone)
        assertEquals("+56912345678", phone.text.toString())
        phone.requestFocus()
        phone.setText("+56999999999")
        // Moving focus away from the phone field is what saves it. The wait then polls storage
        // until the new number is there.
        profile.findViewById<android.view.View>(R.id.focus).requestFocus()
        idleUntil("profile saved") { StorageAPI(ctx).user!!.phone == "+56999999999" }

        // Logout must start the splash screen and leave no stored user.
        profile.findViewById<Button>(R.id.logout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("SplashActivity", screen(shadowOf(profile).nextStartedActivity))
        assertNull(StorageAPI(ctx).user)
    }
}
