/*
 * Loads the semi-bold asset instead of the body font by overriding the path that every parent
 * constructor passes to the font helper; each constructor here only defers to the parent.
 */
package io.braneren.bepretty_clientes.view.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A text in the app's semi-bold font, for names and titles.
 */
public class BePrettySemiBoldTextView extends BePrettyTextView {

    public BePrettySemiBoldTextView(Context context) {
        super(context);
    }

    public BePrettySemiBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BePrettySemiBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getFontAsset() {
        return "fonts/SourceSansPro-SemiBold.ttf";
    }
}
