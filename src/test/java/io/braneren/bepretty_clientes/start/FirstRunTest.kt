package io.braneren.bepretty_clientes.start

import android.os.Looper
import android.widget.Button
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.view.activity.MainActivity
import io.braneren.bepretty_clientes.view.activity.OnboardingActivity
import io.braneren.bepretty_clientes.view.activity.SplashActivity
import io.braneren.bepretty_clientes.view.util.OnBoardingUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FirstRunTest {

    @Test
    fun firstRunGoesThroughOnboardingToLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val onboardingIntent = shadowOf(splash).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, onboardingIntent.component!!.className)
        assertTrue(splash.isFinishing)

        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, onboardingIntent).setup().get()
        val skip = onboarding.findViewById<Button>(R.id.skip)
        skip.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(onboarding.getString(R.string.not_now), skip.text.toString())
        skip.performClick()
        val login = shadowOf(onboarding).nextStartedActivity
        assertEquals(MainActivity::class.java.name, login.component!!.className)
        assertTrue(login.getBooleanExtra(MainActivity.FINISHED_ONBOARDING, false))
        assertTrue(OnBoardingUtil.isOnboardingCompleted(onboarding))
    }
}
