/*
 * Shows a sign-up form, builds a User from its trimmed fields and sends it with the password
 * through the user repository. The message passed in through getCallingIntent sits above the form
 * and is hidden when it is absent or empty. On success the new user's id is reported, the sign-up
 * is tracked and MainActivity takes the user as logged in. On failure the error text appears under
 * the form until the next try.
 */
package io.braneren.bepretty_clientes.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.User
import io.braneren.bepretty_clientes.network.LemmonetAPI
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.UserRepository
import io.braneren.bepretty_clientes.repositories.impl.UserRepositoryImpl
import io.braneren.bepretty_clientes.util.Analytics
import io.braneren.bepretty_clientes.util.Libcomun

/**
 * Creates an account; a message from the caller (e.g. why sign-up is needed) is shown on top.
 */
class SignupActivity : BaseActivity() {

    /**
     * This is a public var, so whatever repository is set when the button is tapped is the one
     * signUp uses.
     */
    var userRepository: UserRepository = UserRepositoryImpl()

    private lateinit var error: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        val message = findViewById<TextView>(R.id.signup_message)
        message.text = intent.getStringExtra(MESSAGE)
        message.visibility = if (message.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        error = findViewById(R.id.signup_error)
        findViewById<View>(R.id.signup_button).setOnClickListener { signUp() }
        Analytics.getInstance().trackTapSignupButton(Libcomun.getStoredCountryCode(this))
    }

    private fun signUp() {
        val user = User().apply {
            first_name = text(R.id.first_name)
            last_name = text(R.id.last_name)
            email = text(R.id.email)
            phone = text(R.id.phone)
        }
        // Hides an earlier failure before the new request, so only the latest error shows.
        error.visibility = View.GONE
        userRepository.signUp(this, user, text(R.id.password), object : UserRepository.OnUserSignUpListener {
            override fun onUserRetrieved(user: User, isNewUser: Boolean?) {
                LemmonetAPI(this@SignupActivity).reportSignUp(user.id.toString())
                Analytics.getInstance().trackSignup(user.email)
                MainActivity.onLoggedIn(this@SignupActivity, user)
            }

            override fun onFail(restError: RestError) {
                error.text = restError.message
                error.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Reads an EditText by id and trims it, so a field of only spaces gives an empty string.
     */
    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    companion object {
        private const val MESSAGE = "message"

        fun getCallingIntent(ctx: Context, message: String): Intent =
            Intent(ctx, SignupActivity::class.java).putExtra(MESSAGE, message)
    }
}
