/*
 * Sets up the profile screen with its layout, a toolbar with Up and the profile title, then tracks
 * the visit with the stored country code.
 */
package io.braneren.bepretty_clientes.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.User
import io.braneren.bepretty_clientes.util.Analytics
import io.braneren.bepretty_clientes.util.Libcomun

/**
 * The user's profile; the form itself is UserProfileInfoFragment.
 */
class UserProfileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.title_activity_user_profile)
        Analytics.getInstance().trackDidEnterUserProfileScreen(Libcomun.getStoredCountryCode(this))
    }

    companion object {
        /**
         * Extra key under which getCallingIntent puts the User; it is public, so readers of the
         * extra use the same key.
         */
        const val USER = "user"

        fun getCallingIntent(ctx: Context, user: User): Intent =
            Intent(ctx, UserProfileActivity::class.java).putExtra(USER, user)
    }
}
