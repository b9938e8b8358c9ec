/*
 * Shows which actions a booking allows and forwards button taps to a Listener. The constructor
 * binds the views from sourceView, and showBooking can then be called again whenever the booking
 * changes. A booking counts as pending only if it is not cancelled and starts in the future; every
 * other booking, cancelled ones included, shows the done section.
 */
package io.braneren.bepretty_clientes.view.presenters;

import android.view.View;
import android.widget.LinearLayout;

import org.joda.time.DateTime;

import butterknife.ButterKnife;
import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.models.Booking;
import io.braneren.bepretty_clientes.view.components.IconButton;

/**
 * The actions on one booking. A booking still to come can be cancelled or moved to another time;
 * a past one can be rated once and booked again. The chosen action goes to the listener.
 */
public class BookingActionsPresenter {

    public interface Listener {
        void onRate();

        void onCancel();

        void onReschedule();

        void onRepeat();
    }

    LinearLayout pendingBookingSection;
    LinearLayout doneBookingSection;
    IconButton rateBookingButton;
    IconButton cancelButton;
    IconButton rescheduleButton;
    IconButton repeatBookingButton;

    private final Listener listener;

    public BookingActionsPresenter(View sourceView, Listener listener) {
        this.listener = listener;
        ButterKnife.bind(this, sourceView);
    }

    public void showBooking(Booking booking) {
        boolean cancelled = Booking.STATUS_CANCELLED.equals(booking.getStatus());
        // For example, a booking that is not cancelled and starts tomorrow is pending, while one
        // that started an hour ago is done.
        boolean pending = !cancelled && new DateTime(booking.getStartDate()).isAfterNow();
        pendingBookingSection.setVisibility(pending ? View.VISIBLE : View.GONE);
        doneBookingSection.setVisibility(pending ? View.GONE : View.VISIBLE);
        // The rate button shows only when the booking is not cancelled and has no comment yet.
        rateBookingButton.setVisibility(!cancelled && booking.getComment() == null ? View.VISIBLE : View.GONE);
    }

    void onClickRateButton() {
        listener.onRate();
    }

    void onClickCancel() {
        listener.onCancel();
    }

    /**
     * Two buttons share this handler: rebook_button means reschedule, and any other view means
     * repeat.
     */
    void addOrUpdateBooking(View view) {
        if (view.getId() == R.id.rebook_button) {
            listener.onReschedule();
        } else {
            listener.onRepeat();
        }
    }
}
