/*
 * Shows one reward's terms card, its description and a paged list of services, acting as the view
 * for RewardDetailPresenter. onCreate binds the views, attaches itself to the presenter and then
 * calls init. The presenter answers through render, showServicesLoading and showError. The
 * isLoading flag is shared between those callbacks and the scroll listener, which asks the
 * presenter for more services only while it is false. onDestroy calls disconnect, which destroys
 * the presenter.
 */
package io.braneren.bepretty_clientes.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.models.PrettyCredit
import io.braneren.bepretty_clientes.models.Reward
import io.braneren.bepretty_clientes.models.SearchObjectService
import io.braneren.bepretty_clientes.models.storage.StorageAPI
import io.braneren.bepretty_clientes.payments.BookingPaymentMethod
import io.braneren.bepretty_clientes.presenters.RewardDetailPresenter
import io.braneren.bepretty_clientes.util.DateUtils
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.view.ContainerView
import io.braneren.bepretty_clientes.view.RewardDetailView
import io.braneren.bepretty_clientes.view.adapters.SearchObjectsRecyclerAdapter
import io.braneren.bepretty_clientes.view.components.RewardHeaderView

class RewardDetailActivity : AppCompatActivity(), RewardDetailView, ContainerView {

    /**
     * Set to true by showServicesLoading and cleared by render or showError. While it is true,
     * scrolling near the bottom requests no further services.
     */
    var isLoading: Boolean = false

    /**
     * Created along with the activity. Its view is attached in onCreate before init runs.
     */
    val rewardDetailPresenter = RewardDetailPresenter()

    lateinit var scroll: NestedScrollView
    lateinit var rewardHeaderView: RewardHeaderView

    lateinit var rewardCard: View
    lateinit var rewardTextView: TextView
    lateinit var minimumServicePriceTextView: TextView
    lateinit var minimumServicePriceToWinTextView: TextView
    lateinit var maximumRewardTextView: TextView
    lateinit var categoriesTextView: TextView
    lateinit var platformTextView: TextView
    lateinit var seeMoreButton: View
    lateinit var additionalInfo: View
    lateinit var rewardText: TextView
    lateinit var couponValidityTextView: TextView
    lateinit var paymentMethodAllowedTextView: TextView

    lateinit var servicesList: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_reward_detail)
        initializeToolbar()
        // This must come before rewardDetailPresenter.init() at the end of onCreate, so that
        // presenter callbacks reach this activity.
        rewardDetailPresenter.view = this

        rewardHeaderView = findViewById(R.id.rewardHeaderView)

        rewardCard = findViewById(R.id.reward_card)

        rewardTextView = findViewById(R.id.reward_value)
        couponValidityTextView = findViewById(R.id.coupon_validity)
        minimumServicePriceTextView = findViewById(R.id.minimum_service_price)
        minimumServicePriceToWinTextView = findViewById(R.id.minimum_service_price_reward)
        maximumRewardTextView = findViewById(R.id.maximum_reward)
        categoriesTextView = findViewById(R.id.categories)
        platformTextView = findViewById(R.id.platform)
        paymentMethodAllowedTextView = findViewById(R.id.payment_method_allowed)

        rewardText = findViewById(R.id.rewardText)

        servicesList = findViewById<RecyclerView>(R.id.services_list)

        scroll = findViewById(R.id.scroll_view)
        seeMoreButton = findViewById(R.id.see_more_button)
        additionalInfo = findViewById(R.id.reward_additional_info)

        servicesList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The list starts empty. render later replaces its contents through setData.
        servicesList.adapter = SearchObjectsRecyclerAdapter(this, ArrayList(), R.layout.search_relevant_entry, true)
        // The list does not scroll by itself but moves with the outer NestedScrollView, which is
        // why paging is driven by the scroll view's listener.
        servicesList.isNestedScrollingEnabled = false
        servicesList.setHasFixedSize(false)

        // Loads more services when the scroll gets near the bottom of the content
        scroll.setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            if (!isLoading) {
                val view = v.getChildAt(0)
                // Paging starts within 1000px of the bottom. For example, with content 5000px tall
                // and a 1500px viewport, the threshold is 5000 - 1500 - 1000 = 2500, so any
                // scrollY of 2500 or more triggers a request. It fires on every scroll event past
                // that point until isLoading turns true.
                if (scrollY >= view.measuredHeight - v.measuredHeight - 1000) {
                    rewardDetailPresenter.loadRewardServices()
                }
            }
        }

        // The reveal is one way: the button disappears and nothing here collapses the extra info
        // again.
        seeMoreButton.setOnClickListener {
            seeMoreButton.visibility = View.GONE
            additionalInfo.visibility = View.VISIBLE
        }

        // Called last, after every view and listener is in place, because the presenter may call
        // back into render straight away.
        rewardDetailPresenter.init()
    }

    private fun initializeToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // This works before setSupportActionBar because it writes straight to the custom
        // toolbar_title TextView, not to the action bar title.
        setToolbarTitle(getString(R.string.reward_detail_activity_title))
        setSupportActionBar(toolbar)
        // The built-in title is hidden so only the custom TextView shows the title.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun setToolbarTitle(text: String?) {
        val titleTextView = findViewById<TextView>(R.id.toolbar_title)
        // A null or empty title hides the TextView instead of leaving a blank gap.
        if (text != null && text.isNotEmpty()) {
            titleTextView.text = text
            titleTextView.visibility = View.VISIBLE
        } else {
            titleTextView.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // Destroys the presenter before the activity's own teardown runs.
        disconnect()
        super.onDestroy()
    }

    override fun disconnect() {
        rewardDetailPresenter.destroy()
    }

    /**
     * Fills the terms card from the reward, putting a fallback string in place of each missing
     * value. Money is formatted with the locale and currency of the stored country's
     * configuration.
     */
    fun renderAdditionalInfo(r: Reward) {

        val ctx = this

        val countryCode = Libcomun.getStoredCountryCode(ctx)
        val configuration = CountryConfigurationFactory.get(countryCode)

        val categoriesHashMap = StorageAPI(ctx).categoriesHashMap
        var categoryIds = r.triggerSpecificationData.categoryIds
        // Ids with no entry in the stored map are dropped. If the map itself is null, every lookup
        // yields null and the list ends up empty.
        val categories = categoryIds.map { categoriesHashMap?.get(it) }.filter { category -> category != null }
        var categoriesString = ""
        // Names are joined with newlines and no trailing one, so A, B, C becomes "A\nB\nC". An
        // empty result falls back to the "any" string below.
        categories.forEachIndexed { i, category ->
            if (i == categories.size - 1) {
                categoriesString += category!!.name
            } else {
                categoriesString += category!!.name + "\n"
            }
        }
        if (categoriesString.isEmpty()) {
            categoriesString = getString(R.string.bp_credits_any)
        }

        // The trigger's minValue goes to minimumServicePriceToWinTextView, while
        // goodCreationData.minValue goes to minimumServicePriceTextView.
        val holdingAmount = if (r.triggerSpecificationData.minValue != null) {
            r.triggerSpecificationData.minValue.getFormatted(configuration.locale, configuration.currency)
        } else {
            getString(R.string.bp_credits_no_service_minimum)
        }

        // A fixed value takes precedence over the percentage. For the percentage, toInt drops any
        // fraction, so 15.7 is shown as "15%".
        val rewardValue = if (r.goodCreationData.fixedValue != null) {
            r.goodCreationData.fixedValue.getFormatted(configuration.locale, configuration.currency)
        } else {
            r.goodCreationData.percentualValue.toInt().toString() + "%"
        }

        val minimumServicePrice = if (r.goodCreationData.minValue != null) {
            r.goodCreationData.minValue.getFormatted(configuration.locale, configuration.currency)
        } else {
            getString(R.string.bp_credits_no_service_minimum)
        }

        val maximumReward = if (r.goodCreationData.maxValue != null) {
            r.goodCreationData.maxValue.getFormatted(configuration.locale, configuration.currency)
        } else {
            getString(R.string.bp_credits_no_maximum)
        }

        // Mobile and web map to their own strings. A null or any other value is shown as "any".
        val platform: String
        if (r.triggerSpecificationData.platform != null) {
            when (r.triggerSpecificationData.platform) {
                PrettyCredit.PLATFORM_MOBILE -> platform = getString(R.string.bp_credits_mobile_platform)
                PrettyCredit.PLATFORM_WEB -> platform = getString(R.string.bp_credits_web_platform)
                else ->
                    // Any
                    platform = getString(R.string.bp_credits_any)
            }
        } else {
            platform = getString(R.string.bp_credits_any)
        }

        val paymentMethodAllowed:String
        if (r.triggerSpecificationData.paymentMethod != null) {
            when (r.triggerSpecificationData.paymentMethod) {
                // The stored string is compared with each enum entry's bookingPaymentMethodString.
                // A null or unmatched value is shown as "any".
                BookingPaymentMethod.CREDIT_CARD_PAYMENT_METHOD.bookingPaymentMethodString -> paymentMethodAllowed = getString(R.string.credit_card_payment)
                BookingPaymentMethod.LOCAL_PAYMENT_METHOD.bookingPaymentMethodString -> paymentMethodAllowed = getString(R.string.local_payment)
                else ->
                    // Any
                    paymentMethodAllowed = getString(R.string.bp_credits_any)
            }
        } else {
            paymentMethodAllowed = getString(R.string.bp_credits_any)
        }

        // There are four cases: no dates, only an end date, only a start date, or both. Both are
        // shown as "from - to" without a resource string.
        if (r.validFrom == null && r.validTo == null) {
            couponValidityTextView.text = getString(R.string.no_active_dates)
        } else if (r.validFrom == null) {
            val formattedValidTo = DateUtils.getFormattedDate(ctx, r.validTo)
            couponValidityTextView.text = getString(R.string.no_active_from_active_to, formattedValidTo)
        } else if (r.validTo == null) {
            val formattedValidFrom = DateUtils.getFormattedDate(ctx, r.validFrom)
            couponValidityTextView.text = getString(R.string.active_from_no_active_to, formattedValidFrom)
        } else {
            val formattedValidFrom = DateUtils.getFormattedDate(ctx, r.validFrom)
            val formattedValidTo = DateUtils.getFormattedDate(ctx, r.validTo)
            couponValidityTextView.text = formattedValidFrom + " - " + formattedValidTo
        }

        // All card texts are assigned together once every value has been resolved.
        rewardTextView.text = rewardValue
        minimumServicePriceTextView.text = minimumServicePrice
        minimumServicePriceToWinTextView.text = holdingAmount
        maximumRewardTextView.text = maximumReward
        categoriesTextView.text = categoriesString
        platformTextView.text = platform
        paymentMethodAllowedTextView.text = paymentMethodAllowed
    }

    /**
     * Called by the presenter with the reward and the services to list. The header is shown only
     * when mobileBanner is non-null and non-empty.
     */
    override fun render(reward: Reward, services: List<SearchObjectService>) {

        if (reward.mobileBanner != null && !reward.mobileBanner!!.isEmpty()) {
            rewardHeaderView.visibility = View.VISIBLE
            rewardHeaderView.setReward(reward)
        } else {
            rewardHeaderView.visibility = View.GONE
        }

        rewardCard.visibility = View.VISIBLE

        rewardText.text = reward.description

        (servicesList.adapter as SearchObjectsRecyclerAdapter).setData(services)
        // The adapter receives the services passed in, and notifyDataSetChanged then redraws the
        // whole list.
        servicesList.adapter!!.notifyDataSetChanged()

        renderAdditionalInfo(reward)

        // Clearing the flag lets the scroll listener request the next batch.
        isLoading = false
    }

    override fun showServicesLoading() {
        (servicesList.adapter as SearchObjectsRecyclerAdapter).addLoader()
        // A loader row is added to the list, and the flag blocks further scroll-triggered requests
        // until render or showError runs.
        isLoading = true
    }

    override fun showError(msg: String) {
        // Only the flag is reset, so scrolling near the bottom again can retry the load.
        isLoading = false
    }

    /**
     * The activity itself serves as the context for the view interfaces.
     */
    override fun getContext(): Context {
        return this
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Checks in which button of the menu was clicked
        when (item.getItemId()) {
            // The toolbar's up arrow simply finishes the activity.
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Builds an explicit intent for this activity that carries no extras.
         */
        @JvmStatic
        fun getCallingIntent(ctx: Context) =
                Intent(ctx, RewardDetailActivity::class.java)
    }

}
