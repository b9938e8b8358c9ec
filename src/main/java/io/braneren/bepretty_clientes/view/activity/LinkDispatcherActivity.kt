/*
 * Entry screen for incoming links: it hands its launch intent to LinkRouter and acts as the
 * router's view, either starting the resolved screen or asking the user about a link from another
 * country. It finishes itself once a screen is started or the link is rejected, so it does not
 * stay in the back stack.
 */
package io.braneren.bepretty_clientes.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.config.CountryConfiguration
import io.braneren.bepretty_clientes.presenters.LinkRouter
import io.braneren.bepretty_clientes.util.Utils
import io.braneren.bepretty_clientes.view.LinkDispatcherView
import io.braneren.bepretty_clientes.view.util.CountryUtils

class LinkDispatcherActivity : AppCompatActivity(), LinkDispatcherView {

    override val context: Context
        get() = this
    /**
     * Built at construction with this activity as its view, before onCreate runs.
     */
    private val linkRouter: LinkRouter = LinkRouter(this, IntentHelper())

    override fun handleIntent(intent: Intent) {
        startActivity(intent)
        finish()
    }

    /**
     * Yes stores the link's country code and logs out; No just dismisses. In both cases dismissal
     * runs goToMain, because the dismiss listener is set on the dialog returned by show().
     */
    override fun showWrongCountryDialog(country: CountryConfiguration) {
        val countryName = getString(country.getCountryNameResource())
        val countryCode = country.countryCode
        val builder = AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Light_Dialog_Alert)
        builder.setTitle(getString(R.string.warning_title))
                .setMessage(getString(R.string.wrong_country_link, countryName))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes) { dialog, id ->
                    val countryUtils = CountryUtils.getInstance()
                    countryUtils.setSelectedCountryCode(this@LinkDispatcherActivity, countryCode)
                    Utils.logout(this@LinkDispatcherActivity)
                }
                .setNegativeButton(android.R.string.no) { dialog, id -> dialog.dismiss() }
                .show()
                .setOnDismissListener { goToMain() }
    }

    private fun goToMain() {
        val intent = Intent(this, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Finishing before starting means this activity is gone once splash opens; CLEAR_TOP drops
        // any screens above an existing splash.
        finish()
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(null)
        try {
            linkRouter.dispatchIntent(intent)
        } catch (e: IllegalArgumentException) {
            // Links the router cannot handle are ignored.
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        this.setVisible(true)
    }

}
