/*
 * A TextView that draws its text in the Barlow Bold asset font. Each constructor calls the
 * two-argument setTypeface, and the override ignores its arguments and applies the font obtained
 * from FontUtils.
 */
package io.braneren.bepretty_clientes.view.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import io.braneren.bepretty_clientes.util.FontUtils;

public class TitleFontTextView extends TextView {

    public TitleFontTextView(Context context) {
        super(context);
        setTypeface(null, Typeface.NORMAL);
    }

    public TitleFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(null, Typeface.NORMAL);
    }

    public TitleFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(null, Typeface.NORMAL);
    }

    /**
     * Only this overload is replaced; the one-argument setTypeface still applies whatever face it
     * is given.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(FontUtils.getTypeFace(getContext(), "fonts/Barlow-Bold.ttf"));
    }
}
