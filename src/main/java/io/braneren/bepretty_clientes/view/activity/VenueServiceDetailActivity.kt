/*
 * Fetches a service, its venue and its providers by the ids in the intent, then fills the service
 * details and drives a booking picker through a BookingSchedulePickerPresenter. service, venue and
 * providers are set only when that fetch succeeds, and the presenter stays null until then, so
 * Continue does nothing before the data arrives. The provider spinner feeds the presenter's chosen
 * provider. Continue reads the presenter's selected slot and price and starts
 * BookingConfirmationActivity with the booking as extras. When the screen was opened from a link
 * and is the last activity, Back first starts the home screen.
 */
package io.braneren.bepretty_clientes.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.models.BeautyProvider
import io.braneren.bepretty_clientes.models.Service
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.models.storage.StorageAPI
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.presenters.BookingSchedulePickerPresenter
import io.braneren.bepretty_clientes.repositories.ServiceDetailRepository
import io.braneren.bepretty_clientes.repositories.impl.ServiceDetailRepositoryImpl
import io.braneren.bepretty_clientes.util.Analytics
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.view.components.BookingSchedulePicker
import io.braneren.bepretty_clientes.view.components.VenueInfoView
import io.braneren.bepretty_clientes.view.util.ScheduleHandler
import java.util.TimeZone

/**
 * A service of a venue and its booking: the provider, the day and the time. Continue opens the
 * booking confirmation with them.
 */
class VenueServiceDetailActivity : BaseActivity() {

    companion object {
        const val SERVICE_ID = "service_id"
        const val VENUE_ID = "venue_id"
        const val COUPON_CODE = "coupon_code"
        const val DAY = "day"
        const val FROM_LINK = "from_link"
        /** Minutes between two slot starts. */
        const val BOOKING_INTERVAL = 30

        /** day is "yyyyMMdd" or empty; fromLink marks a screen opened from a web link. */
        @JvmStatic
        fun getCallingIntent(context: Context, serviceId: Int, venueId: Int, couponCode: String, day: String, fromLink: Boolean): Intent =
            Intent(context, VenueServiceDetailActivity::class.java)
                .putExtra(SERVICE_ID, serviceId)
                .putExtra(VENUE_ID, venueId)
                .putExtra(COUPON_CODE, couponCode)
                .putExtra(DAY, day)
                .putExtra(FROM_LINK, fromLink)
    }

    var serviceDetailRepository: ServiceDetailRepository = ServiceDetailRepositoryImpl()
    /**
     * Stays null until showService builds it; onContinue returns early while it is null.
     */
    var presenter: BookingSchedulePickerPresenter? = null

    private lateinit var service: Service
    private lateinit var venue: Venue
    private var providers = listOf<BeautyProvider>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_venue_service_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<View>(R.id.continue_button).setOnClickListener { onContinue() }

        // Missing ids become -1 and are passed to the repository as is.
        serviceDetailRepository.fetchServiceDetail(this, intent.getIntExtra(SERVICE_ID, -1), intent.getIntExtra(VENUE_ID, -1),
            object : ServiceDetailRepository.Listener {
                override fun onSuccess(service: Service, venue: Venue, providers: List<BeautyProvider>) {
                    // Skips a reply that arrives after the activity is destroyed.
                    if (!isDestroyed) showService(service, venue, providers)
                }

                override fun onFail(error: RestError) {
                    // On failure only the loader is hidden; service_content is made visible
                    // nowhere but showService.
                    findViewById<View>(R.id.service_loader).visibility = View.GONE
                    Snackbar.make(findViewById(R.id.continue_button), error.message ?: "", Snackbar.LENGTH_LONG).show()
                }
            })
    }

    private fun showService(service: Service, venue: Venue, providers: List<BeautyProvider>) {
        this.service = service
        this.venue = venue
        this.providers = providers
        val countryCode = Libcomun.getStoredCountryCode(this)
        Analytics.getInstance().trackDidEnterBookingServiceScreen(countryCode, service.id, service.name)

        title = service.name
        findViewById<View>(R.id.service_loader).visibility = View.GONE
        findViewById<View>(R.id.service_content).visibility = View.VISIBLE
        findViewById<VenueInfoView>(R.id.venue_info_layout).apply {
            setVenueName(venue.name)
            setVenueAddress(venue.address)
        }
        findViewById<TextView>(R.id.service_name).text = service.name
        findViewById<TextView>(R.id.service_description).text = service.description ?: ""
        findViewById<TextView>(R.id.service_duration).text = getString(R.string.service_duration, service.time_length)
        val locale = CountryConfigurationFactory.get(countryCode).locale
        findViewById<TextView>(R.id.service_price).text = (service.discountedPrice ?: service.price)?.getFormatted(locale)

        val picker = findViewById<BookingSchedulePicker>(R.id.booking_schedule_picker)
        // Hands the presenter the 30-minute slot interval, the device's default time zone and the
        // stored country code.
        val presenter = BookingSchedulePickerPresenter(picker, venue, service, providers, TimeZone.getDefault(), BOOKING_INTERVAL, countryCode)
        this.presenter = presenter
        // The picker and the presenter are linked to each other before setDefaultDay and the
        // spinner start calling the presenter.
        picker.presenter = presenter
        // A missing day extra is passed as an empty string.
        presenter.setDefaultDay(intent.getStringExtra(DAY) ?: "")
        showProviders(presenter, countryCode)
    }

    /** The first choice is any provider. */
    private fun showProviders(presenter: BookingSchedulePickerPresenter, countryCode: String) {
        val spinner = findViewById<Spinner>(R.id.provider_spinner)
        // With no providers the spinner is hidden and selectProvider is never called from here.
        if (providers.isEmpty()) {
            spinner.visibility = View.GONE
            return
        }
        // Names are offset by one from providers: position 0 is any provider and position n is
        // providers[n - 1]. A provider without an alias shows as an empty entry.
        val names = listOf(getString(R.string.any_provider)) + providers.map { it.alias ?: "" }
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, names)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // For example, with providers A and B, position 2 picks B's id and position 0
                // picks ScheduleHandler.ANY_PROVIDER.
                val providerId = if (position == 0) ScheduleHandler.ANY_PROVIDER else providers[position - 1].id
                // A Spinner also reports its initial selection. The comparison skips both the
                // presenter call and the tracking when the id has not changed.
                if (providerId != presenter.chosenProviderId) {
                    presenter.selectProvider(providerId)
                    Analytics.getInstance().trackPickProvider(countryCode, providerId.toDouble(), venue.id.toDouble(), venue.name)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun onContinue() {
        val presenter = presenter ?: return
        // Both a selected slot start and a service price are required; if either is missing the
        // presenter shows the missing-time error and nothing opens.
        val slot = presenter.selectedSlot?.startTime
        val servicePrice = presenter.servicePrice
        if (slot == null || servicePrice == null) {
            presenter.error(BookingSchedulePickerPresenter.MISSING_TIME_ERROR)
            return
        }
        // When no provider matches, as with any provider, provider is null; the provider extras
        // are then null and dont_care is true.
        val provider = providers.firstOrNull { it.id == presenter.chosenProviderId }
        startActivity(Intent(this, BookingConfirmationActivity::class.java)
            .putExtra("service", service)
            .putExtra("service_price", servicePrice.price)
            .putExtra("service_discount_price", servicePrice.discountedPrice)
            .putExtra("venue", venue)
            .putExtra("venue_options", venue.options)
            .putExtra("discount", servicePrice.discount)
            .putExtra("booking_note", "")
            .putExtra("booking_date", slot.toString(ScheduleHandler.ISOFORMAT))
            .putExtra("phoneNumber", StorageAPI(this).user?.phone ?: "")
            .putExtra("provider_uri", provider?.resourceUri)
            .putExtra("provider", provider)
            .putExtra("dont_care", provider == null)
            .putExtra("coupon_code", intent.getStringExtra(COUPON_CODE)))
    }

    /** Opened from a link with nothing behind it, Back goes to the home screen. */
    override fun onBackPressed() {
        // Only when the screen came from a link and isLastActivity is true is the home screen
        // started, before the normal Back closes this one.
        if (intent.getBooleanExtra(FROM_LINK, false) && isLastActivity()) {
            startActivity(Intent(this, HomePageActivity::class.java))
        }
        super.onBackPressed()
    }
}
