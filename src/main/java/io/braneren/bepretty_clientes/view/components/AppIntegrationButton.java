package io.braneren.bepretty_clientes.view.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A labelled button of the contact tab that hands the venue over to another app.
 */
public class AppIntegrationButton extends TextView {

    public AppIntegrationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
