/*
 * Links the coupon field to the booking confirmation flow. The apply button trims the typed code
 * and dispatches it as the booking's coupon. A subscription to the confirmation store shows the
 * store's coupon error under the field. The subscription lasts from construction until disconnect,
 * which must be called to drop it.
 */
package io.braneren.bepretty_clientes.view.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.flux.Dispatcher;
import io.braneren.bepretty_clientes.flux.actions.SetBookingCoupon;
import io.braneren.bepretty_clientes.flux.stores.BookingConfirmationStore;
import io.braneren.bepretty_clientes.view.ContainerView;

/**
 * The coupon field of the booking confirmation: applying a code puts it on the booking being
 * confirmed, which is validated again, and the backend's message for a code it refuses is shown
 * under the field.
 */
public class CouponLayoutView extends LinearLayout implements ContainerView {

    private final EditText couponInput;
    private final TextView couponError;
    private final BookingConfirmationStore.StateChangeListener stateHandler;

    public CouponLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.coupon_layout, this);
        couponInput = findViewById(R.id.coupon_input);
        couponError = findViewById(R.id.coupon_error);
        findViewById(R.id.apply_coupon_button).setOnClickListener(v -> setCouponCode(getCouponCode()));

        stateHandler = BookingConfirmationStore.INSTANCE.subscribe((state, previousState) -> {
            String error = state.getCouponErrorMessage();
            couponError.setText(error);
            // Only null hides the error; an empty message keeps the line visible but blank.
            couponError.setVisibility(error == null ? GONE : VISIBLE);
        });
    }

    public String getCouponCode() {
        return couponInput.getText().toString().trim();
    }

    public void setCouponCode(String couponCode) {
        // Compares against the untrimmed text. For example, applying " ABC " rewrites the field to
        // "ABC", while the same text again leaves it untouched; the dispatch happens either way.
        if (!couponInput.getText().toString().equals(couponCode)) {
            couponInput.setText(couponCode);
        }
        Dispatcher.INSTANCE.dispatch(new SetBookingCoupon(couponCode));
    }

    @Override
    public void disconnect() {
        BookingConfirmationStore.INSTANCE.unsubscribe(stateHandler);
    }
}
