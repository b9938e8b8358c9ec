/*
 * Drives the app end to end under Robolectric against a BackendServer whose address is set as a
 * system property before any screen is built. The tour goes from SplashActivity through the skip
 * steps and login, the home tabs and a reward, then a venue and one of its services booked and
 * paid at the venue. Each step either clicks a view and waits with idle, or takes the Intent the
 * current activity started and builds that activity with follow or open. After each screen, show
 * prints its visible texts and saves a numbered PNG under target/tour. The server is stopped in
 * finally even when a step throws.
 */
package io.braneren.bepretty_clientes.tour

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.design.widget.TabLayout
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.backend.BackendServer
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.view.activity.SplashActivity
import io.braneren.bepretty_clientes.view.activity.VenueDetailActivity
import io.braneren.bepretty_clientes.view.activity.VenueServiceDetailActivity
import io.braneren.bepretty_clientes.view.components.RewardsList
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import java.util.TimeZone

/**
 * The start command (see README): runs the app from its launcher screen against the backend
 * stand-in, as a user would, printing each screen's texts and saving a picture of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppTour {

    /**
     * Made when the test instance is built, so the folder exists before the first show writes into
     * it.
     */
    private val shots = File("target/tour").apply { mkdirs() }
    /**
     * Incremented before each file name is formed, so the first picture is 01-..., and two digits
     * keep names in step order up to 99 pictures.
     */
    private var count = 0

    @Test
    fun tour() {
        // A phone in Santiago, where the seed's venues are.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Santiago"))
        // Both the java.util and the Joda default zones are set, so days and times agree whichever
        // API the app reads.
        DateTimeZone.setDefault(DateTimeZone.forID("America/Santiago"))
        val server = BackendServer()
        // The value start(0) returns goes into the property before the first activity is built, so
        // screens that read the configuration reach this server.
        System.setProperty(CountryConfigurationFactory.API_BASE_URL_PROPERTY, server.start(0))
        try {
            // One variable holds the current screen and is replaced as the tour moves on; earlier
            // activities are never finished.
            var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            show(screen)
            idle(3000)
            screen = follow(screen)
            show(screen)
            // The first skip click keeps the same activity and is pictured again after a wait; the
            // second one leads to the next activity.
            screen.findViewById<Button>(R.id.skip).performClick()
            idle(300)
            show(screen)
            screen.findViewById<Button>(R.id.skip).performClick()
            screen = follow(screen)
            show(screen)
            screen.findViewById<EditText>(R.id.email).setText("ana@example.cl")
            screen.findViewById<EditText>(R.id.password).setText("secreto")
            screen.findViewById<Button>(R.id.login_button).performClick()
            show(screen)
            screen = follow(screen)
            idle(1500)
            show(screen)
            // The home page tab with the rewards strip, a reward's detail, then the favourites tab.
            val home = screen
            val tabs = home.findViewById<TabLayout>(R.id.tab_layout)
            // getTabAt returns null for a position past the last tab, and the !! then fails the
            // test.
            tabs.getTabAt(5)!!.select()
            idle(1500)
            show(home)
            // Clicks the first row of the rewards strip's inner list, which needs at least one
            // reward loaded during the previous wait.
            home.findViewById<RewardsList>(R.id.rewardsList).rewardsList!!.getChildAt(0).performClick()
            screen = follow(home)
            idle(1500)
            show(screen)
            tabs.getTabAt(6)!!.select()
            idle(1500)
            show(home)
            // From a venue to a booking of one of its services, paid at the venue.
            screen = open(VenueDetailActivity.getCallingIntent(screen, 1, ""))
            show(screen)
            // Two days ahead, in yyyyMMdd form, keeps the booking day in the future.
            val day = DateTime().plusDays(2).toString("yyyyMMdd")
            screen = open(VenueServiceDetailActivity.getCallingIntent(screen, 4, 1, "", day, false))
            idle(2000)
            show(screen)
            screen.findViewById<View>(R.id.continue_button).performClick()
            screen = follow(screen)
            idle(2500)
            show(screen)
            screen.findViewById<View>(R.id.local_method).performClick()
            idle(2500)
            screen.findViewById<View>(R.id.confirm_button).performClick()
            screen = follow(screen)
            show(screen)
        } finally {
            server.stop()
        }
    }

    /** Lets the app run for a while: its clock moves 10 times faster than real time. */
    private fun idle(millis: Long) {
        // Each step advances the main looper 200 ms and sleeps 20 ms of real time: idle(3000)
        // gives 15 steps, 3 s of app time in about 0.3 s, while other threads still get real time.
        // Under 200 ms gives no step at all.
        repeat((millis / 200).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
    }

    private fun open(intent: Intent): Activity {
        // An intent without an explicit component fails on !!.
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(activityClass, intent).setup().get()
    }

    /** Opens the screen that the current one started. */
    private fun follow(current: Activity): Activity {
        var next: Intent? = null
        // Once an intent is found, next keeps it and the rest of the 400 rounds do no idling; if
        // none is found, 80 s of app time pass and next!! fails.
        repeat(400) {
            next = next ?: shadowOf(current).nextStartedActivity
            if (next == null) idle(200)
        }
        return open(next!!)
    }

    private fun show(activity: Activity) {
        val decor = activity.window.decorView
        val texts = mutableListOf<String>()
        collect(decor, texts)
        println("== ${activity.javaClass.simpleName}: ${texts.joinToString(" | ")}")
        // 720×1280 px is 360×640 dp at xhdpi, the size in @Config, so every picture has that size
        // even if the screen was never laid out.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // For example, the third picture, taken of SplashActivity, is 03-SplashActivity.png.
        val file = File(shots, "%02d-%s.png".format(++count, activity.javaClass.simpleName))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun collect(view: View, texts: MutableList<String>) {
        // Skips a view that is not visible together with all its children, so hidden texts stay
        // out of the printed line.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        // Depth first, in child order, which is the order the texts are printed.
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
