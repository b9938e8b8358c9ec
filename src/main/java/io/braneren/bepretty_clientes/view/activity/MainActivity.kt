/*
 * Handles email login. login sends the credentials to UserRepository and shows the loader until
 * the reply arrives. On success, onLoggedIn stores the user, identifies them to analytics,
 * registers the push token and opens home in a cleared task; on failure the server's message is
 * shown under the form. Analytics hears about the screen, the tap and the successful login, each
 * with the stored country code.
 */
package io.braneren.bepretty_clientes.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import io.braneren.bepretty_clientes.MyFirebaseMessagingService
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.User
import io.braneren.bepretty_clientes.models.storage.StorageAPI
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.UserRepository
import io.braneren.bepretty_clientes.repositories.impl.UserRepositoryImpl
import io.braneren.bepretty_clientes.util.Analytics
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.util.analytics.trackers.AbstractBePrettyAnalytics
import io.braneren.bepretty_clientes.view.notifications.NotificationsRepositoryImpl

/**
 * The login screen: email and password, or the way to sign up. A logged-in user lands on home.
 */
class MainActivity : BaseActivity() {

    var userRepository: UserRepository = UserRepositoryImpl()

    private lateinit var email: EditText
    private lateinit var password: EditText
    private lateinit var error: TextView
    private lateinit var loader: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        email = findViewById(R.id.email)
        password = findViewById(R.id.password)
        error = findViewById(R.id.login_error)
        loader = findViewById(R.id.loader)
        // Coming straight from the onboarding, the screen greets a new user.
        findViewById<View>(R.id.welcome).visibility =
            if (intent.getBooleanExtra(FINISHED_ONBOARDING, false)) View.VISIBLE else View.GONE
        findViewById<View>(R.id.login_button).setOnClickListener { login() }
        findViewById<View>(R.id.signup_button).setOnClickListener {
            startActivity(SignupActivity.getCallingIntent(this, ""))
        }
        Analytics.getInstance().trackDidEnterLoginScreen(Libcomun.getStoredCountryCode(this))
    }

    private fun login() {
        val countryCode = Libcomun.getStoredCountryCode(this)
        // The tap is tracked before the request, so attempts that later fail are counted too.
        Analytics.getInstance().trackTapLoginButton(countryCode, AbstractBePrettyAnalytics.kValueEmail)
        // Any earlier error is hidden while the new attempt runs.
        error.visibility = View.GONE
        loader.visibility = View.VISIBLE
        // The email is trimmed, but the password is sent exactly as typed.
        userRepository.login(this, email.text.toString().trim(), password.text.toString(), object : UserRepository.OnUserSignUpListener {
            override fun onUserRetrieved(user: User, isNewUser: Boolean?) {
                loader.visibility = View.GONE
                onLoggedIn(this@MainActivity, user)
                // This runs after onLoggedIn has started home and finished this screen; it uses
                // the country code read when the button was tapped.
                Analytics.getInstance().trackLogin(countryCode, AbstractBePrettyAnalytics.kValueEmail, user.email)
            }

            override fun onFail(restError: RestError) {
                loader.visibility = View.GONE
                error.text = restError.message
                error.visibility = View.VISIBLE
            }
        })
    }

    companion object {
        const val FINISHED_ONBOARDING = "FINISHED_ONBOARDING"

        /**
         * Keeps the user, tells the trackers, registers this device for the user's pushes and opens
         * home as the only screen.
         */
        fun onLoggedIn(activity: BaseActivity, user: User) {
            // Saving first lets later screens, and BePrettyAnalytics.trackUser, find the user in
            // storage.
            StorageAPI(activity).saveUser(user)
            Analytics.getInstance().peopleSetUser(user, Libcomun.getStoredCountryCode(activity))
            val token = MyFirebaseMessagingService().getToken(activity)
            // Registration is skipped when getToken returns the string "empty".
            if (token != "empty") {
                // The repository is given the application rather than the activity that is about
                // to finish.
                NotificationsRepositoryImpl().register(activity.application, token)
            }
            val home = Intent(activity, HomePageActivity::class.java)
            // Clearing the task leaves home as its only screen, so the login screen is no longer
            // behind it.
            home.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(home)
            activity.finish()
        }
    }
}
