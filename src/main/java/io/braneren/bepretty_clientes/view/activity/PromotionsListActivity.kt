/*
 * Hosts the promotions list screen. onCreate inflates the layout, sets up the toolbar, then finds
 * the PromotionsListFragment declared in that layout and calls initPromotions on it with this
 * activity. setContentView must run first, because the fragment lookup and the toolbar views only
 * exist after the layout is inflated.
 */
package io.braneren.bepretty_clientes.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.TextView
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.view.fragments.PromotionsListFragment

class PromotionsListActivity : BaseActivity() {

    lateinit var promotionsListFragment: PromotionsListFragment

    companion object {
        @JvmStatic
        fun getCallingIntent(ctx: Context): Intent {
            return Intent(ctx, PromotionsListActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotions_list)

        initializeToolbar()

        // The cast assumes the view with id fragment is a PromotionsListFragment.
        this.promotionsListFragment = supportFragmentManager.findFragmentById(R.id.fragment) as PromotionsListFragment
        this.promotionsListFragment.initPromotions(this)

    }

    private fun initializeToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbarPromotionList)
        val title = findViewById<TextView>(R.id.toolbar_title)

        title?.text = getString(R.string.title_activity_promociones)
        setSupportActionBar(toolbar)
        // The built-in title is hidden because the title text goes into the custom toolbar_title
        // TextView. The !! calls rely on setSupportActionBar on the line before.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }
}
