package io.braneren.bepretty_clientes.view.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A secondary text: the body font in a lighter shade, for addresses and quantities.
 */
public class BePrettyLightTextView extends BePrettyTextView {

    public BePrettyLightTextView(Context context) {
        super(context);
        setAlpha(0.8f);
    }

    public BePrettyLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAlpha(0.8f);
    }

    public BePrettyLightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAlpha(0.8f);
    }
}
