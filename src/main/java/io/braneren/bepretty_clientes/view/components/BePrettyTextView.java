/*
 * Gives every text view of this kind the body font. Each constructor runs the TextView setup and
 * then sets a typeface loaded from the asset path, which subclasses can override.
 */
package io.braneren.bepretty_clientes.view.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import io.braneren.bepretty_clientes.util.FontUtils;

/**
 * A text in the app's body font.
 */
public class BePrettyTextView extends TextView {

    public BePrettyTextView(Context context) {
        super(context);
        applyFont();
    }

    public BePrettyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public BePrettyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        setTypeface(FontUtils.getTypeFace(getContext(), getFontAsset()));
    }

    /**
     * Called from the constructors, so an override runs before the subclass's own fields are set.
     * It must return without relying on them.
     */
    protected String getFontAsset() {
        return "fonts/SourceSansPro-Regular.ttf";
    }
}
