/*
 * Shows a horizontal carousel of rewards and a tile with the user's total credits, both fed by one
 * presenter. Construction wires the RecyclerView to the adapter, registers this view with the
 * presenter and immediately asks for rewards and total credits. Results come back through the two
 * render overloads. Loading state comes through showLoading and stopLoading, and failures through
 * showError. refresh repeats the two requests, and taps on the credits tile are forwarded to
 * onActionClickListener.
 */
package io.braneren.bepretty_clientes.view.components

import android.app.Activity
import android.content.Context
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.models.Price
import io.braneren.bepretty_clientes.models.Reward
import io.braneren.bepretty_clientes.presenters.RewardsPresenter
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.view.ContainerView
import io.braneren.bepretty_clientes.view.RewardsView
import io.braneren.bepretty_clientes.view.interfaces.Action
import io.braneren.bepretty_clientes.view.interfaces.OnActionClickListener

class RewardsList : LinearLayout, RewardsView, ContainerView {
    var rewardsList: RecyclerView? = null

    var loaderView: View? = null

    var rewardsListTitle: TextView? = null

    var totalPrettyCreditsView: View? = null

    var totalPrettyCreditsTextView: TextView? = null

    var rewardsContainer: View? = null

    var rewardsListPresenter = RewardsPresenter()

    var rewardsListAdapter: RewardsListAdapter? = null

    /**
     * This is set by the host screen. While it is null, tapping the credits tile does nothing.
     */
    var onActionClickListener: OnActionClickListener? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    private fun init (context: Context) {
        val view = View.inflate(context, R.layout.home_rewards_list, this)
        loaderView = view.findViewById(R.id.loader)
        rewardsListTitle = view.findViewById(R.id.rewards_list_title)
        rewardsListAdapter = RewardsListAdapter()
        rewardsList = view.findViewById(R.id.rewards_list)
        rewardsContainer = view.findViewById(R.id.home_rewards_container)
        totalPrettyCreditsView = view.findViewById(R.id.bp_total_credits_element)
        totalPrettyCreditsTextView = view.findViewById(R.id.total_credits)
        // The !! assumes home_rewards_list contains rewards_list; without it, construction throws.
        rewardsList!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rewardsList!!.adapter = rewardsListAdapter
        // The view is assigned and the presenter initialised before the two load requests, so the
        // presenter can report their results to this view.
        rewardsListPresenter.view = this
        rewardsListPresenter.init()
        rewardsListPresenter.loadRewards()
        rewardsListPresenter.getTotalCredits()
    }

    override fun render(rewards: List<Reward>) {
        // An empty result hides the list only once the presenter has loaded at least once, and the
        // loader is then left untouched. An empty list that arrives before the first load goes to
        // the else branch instead: it stops the loader and shows an empty list.
        if (rewards.isEmpty() && rewardsListPresenter.loadedOnce) {
            rewardsList?.visibility = View.GONE
        } else {
            stopLoading()
            rewardsList?.visibility = View.VISIBLE
            rewardsListAdapter?.rewards = rewards
            rewardsListAdapter?.notifyDataSetChanged()
            // The list scrolls back to the first card, so new data is seen from its start.
            rewardsList?.smoothScrollToPosition(0)
        }
    }

    /**
     * A null total hides the credits tile entirely.
     */
    override fun render(totalCredits: Double?) {
        if (totalCredits != null) {
            stopLoading()
            totalPrettyCreditsView?.visibility = View.VISIBLE
            // The amount is formatted with the locale and currency configured for the stored
            // country code.
            val countryCode = Libcomun.getStoredCountryCode(context)
            val config = CountryConfigurationFactory.get(countryCode)
            totalPrettyCreditsTextView?.text = Price.getFormatted(config.locale, config.currency, totalCredits)
            // The listener is reattached on every non-null render. It reads onActionClickListener
            // when the tile is clicked, so a listener set later still receives the action.
            totalPrettyCreditsView?.setOnClickListener {
                onActionClickListener?.onAction(Action.GO_TO_PRETTY_CREDITS)
            }
        } else {
            totalPrettyCreditsView?.visibility = View.GONE
        }
    }

    override fun showError(error: String) {
        // The error shows only while this view is attached and its context is an Activity.
        if (parent != null) {
            val host = context
            if (host is Activity) {
                // The snackbar is anchored to the activity's content root rather than to this
                // view.
                val view = host.findViewById<View>(android.R.id.content)
                val snackbar = Snackbar.make(view, error, Snackbar.LENGTH_LONG)
                snackbar.show()
            }
        }
    }

    override fun showLoading() {
        loaderView?.visibility = View.VISIBLE
    }

    /**
     * Both render paths call this, so whichever result arrives first hides the loader.
     */
    override fun stopLoading() {
        loaderView?.visibility = View.GONE
    }

    override fun disconnect() {
        rewardsListPresenter.destroy()
    }

    /**
     * Re-requests both data sets without re-registering the view or re-initialising the presenter.
     */
    fun refresh () {
        rewardsListPresenter.loadRewards()
        rewardsListPresenter.getTotalCredits()
    }
}
