/*
 * Inflates the confirmation layout and fills each line from the booking info and venue options
 * that its presenter passes to render. The view is attached to the presenter before the
 * presenter's init is called. Every field goes through showText, which hides a line whose value is
 * null or empty. disconnect ends the presenter.
 */
package io.braneren.bepretty_clientes.view.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import org.joda.time.DateTime

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.flux.stores.BookingConfirmationInfo
import io.braneren.bepretty_clientes.models.VenueOptions
import io.braneren.bepretty_clientes.presenters.BookingConfirmationInfoPresenter
import io.braneren.bepretty_clientes.view.BookingConfirmationInfoView
import io.braneren.bepretty_clientes.view.ContainerView

/**
 * Read-only summary of the booking being confirmed: the service, its venue, the date, the
 * provider, the note and, when the venue asks for it, the phone.
 */
class BookingConfirmationInfoComponent(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs),
        BookingConfirmationInfoView, ContainerView {

    private val presenter = BookingConfirmationInfoPresenter()

    init {
        View.inflate(context, R.layout.booking_confirmation_info, this)
        presenter.view = this
        presenter.init()
    }

    override fun render(bookingConfirmationInfo: BookingConfirmationInfo, venueOptions: VenueOptions) {
        showText(R.id.service_name, bookingConfirmationInfo.serviceName)
        showText(R.id.service_description, bookingConfirmationInfo.serviceDescription)
        // The duration goes through toInt before it is formatted into the duration string
        // resource, so the text always shows a whole number.
        showText(R.id.service_duration, context.getString(R.string.booking_duration, bookingConfirmationInfo.serviceDuration.toInt()))
        showText(R.id.venue_name, bookingConfirmationInfo.venueName)
        showText(R.id.venue_address, bookingConfirmationInfo.venueAddress)
        // bookingDate is wrapped in a Joda DateTime in the device's default time zone. It shows as
        // two-digit day and month, a four-digit year and 24-hour time.
        showText(R.id.booking_date, DateTime(bookingConfirmationInfo.bookingDate).toString("dd/MM/yyyy HH:mm"))
        // A null alias stays null through let, so the line is hidden rather than showing the
        // provider resource with no name.
        showText(R.id.provider_alias, bookingConfirmationInfo.providerAlias?.let { context.getString(R.string.booking_provider, it) })
        showText(R.id.booking_note, bookingConfirmationInfo.bookingNote)
        // The phone shows only when the venue options require one. Otherwise null hides the line
        // even if a number was given.
        showText(R.id.booking_phone, if (venueOptions.isPhoneRequired) bookingConfirmationInfo.phoneNumber else null)
    }

    // An empty or missing value hides its line.
    private fun showText(id: Int, text: String?) {
        val textView = findViewById<TextView>(id)
        textView.text = text
        // GONE rather than INVISIBLE, so a hidden line takes no space in the layout.
        textView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun disconnect() {
        presenter.destroy()
    }
}
