/*
 * Binds BookingActionsPresenter's views and click handlers from an inflated layout: the
 * constructor looks up each view by id, stores it in the presenter's fields and attaches debounced
 * click listeners that call presenter methods. The clickable views are also kept here so unbind
 * can remove their listeners and null every reference. unbind may be called once; a second call
 * throws.
 */
package io.braneren.bepretty_clientes.view.presenters;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.view.components.IconButton;

public class BookingActionsPresenter_ViewBinding implements Unbinder {
  private BookingActionsPresenter target;

  /**
   * Kept only so unbind can clear this view's listener; the other three view fields serve the same
   * purpose.
   */
  private View view2131231350;

  private View view2131230857;

  private View view2131231359;

  private View view2131231390;

  public BookingActionsPresenter_ViewBinding(BookingActionsPresenter target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or has another type; the
    // quoted string names the field in that error.
    target.pendingBookingSection = Utils.findRequiredViewAsType(source, R.id.pending_booking_section, "field 'pendingBookingSection'", LinearLayout.class);
    target.doneBookingSection = Utils.findRequiredViewAsType(source, R.id.done_booking_section, "field 'doneBookingSection'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rate_button, "field 'rateBookingButton'");
    target.rateBookingButton = Utils.castView(view, R.id.rate_button, "field 'rateBookingButton'", IconButton.class);
    view2131231350 = view;
    // The debouncing listener drops clicks that arrive before the previous one is handled, so a
    // double tap rates only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRateButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button, "field 'cancelButton'");
    target.cancelButton = Utils.castView(view, R.id.cancel_button, "field 'cancelButton'", IconButton.class);
    view2131230857 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.rebook_button, "field 'rescheduleButton'");
    target.rescheduleButton = Utils.castView(view, R.id.rebook_button, "field 'rescheduleButton'", IconButton.class);
    view2131231359 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Reschedule and repeat both call addOrUpdateBooking; the clicked view is passed so the
        // presenter can tell which button fired.
        target.addOrUpdateBooking(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.repeat_booking, "field 'repeatBookingButton'");
    target.repeatBookingButton = Utils.castView(view, R.id.repeat_booking, "field 'repeatBookingButton'", IconButton.class);
    view2131231390 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addOrUpdateBooking(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BookingActionsPresenter target = this.target;
    // Since target is cleared next, a second unbind hits this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pendingBookingSection = null;
    target.doneBookingSection = null;
    target.rateBookingButton = null;
    target.cancelButton = null;
    target.rescheduleButton = null;
    target.repeatBookingButton = null;

    // Listeners are removed so the views no longer reach the presenter through them.
    view2131231350.setOnClickListener(null);
    view2131231350 = null;
    view2131230857.setOnClickListener(null);
    view2131230857 = null;
    view2131231359.setOnClickListener(null);
    view2131231359 = null;
    view2131231390.setOnClickListener(null);
    view2131231390 = null;
  }
}
