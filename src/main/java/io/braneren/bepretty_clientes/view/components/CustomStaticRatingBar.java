package io.braneren.bepretty_clientes.view.components;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A rating out of five shown as stars, which the user cannot change.
 */
public class CustomStaticRatingBar extends AppCompatTextView {

    private static final int MAX_RATING = 5;

    public CustomStaticRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whole stars, e.g. 3 gives three full stars and two empty ones. */
    public void setRating(int rating) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < MAX_RATING; i++) {
            text.append(i < rating ? '\u2605' : '\u2606');
        }
        setText(text);
    }
}
