/*
 * Maps the check box calls onto the view's selected state, which its drawable can use to pick the
 * mark. It also maps them onto its visibility, and setColor tints the image.
 */
package io.braneren.bepretty_clientes.view.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import io.braneren.bepretty_clientes.view.components.interfaces.CheckBoxWidget;
import io.braneren.bepretty_clientes.view.components.interfaces.ColouredWidget;

/**
 * The check mark of a SelectableLine: a filled mark when selected, an empty one otherwise.
 */
public class CheckMarkView extends AppCompatImageView implements CheckBoxWidget, ColouredWidget {

    public CheckMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void select() {
        setSelected(true);
    }

    @Override
    public void unSelect() {
        setSelected(false);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void setColor(int color) {
        // SRC_IN keeps the image's shape and alpha and paints it wholly in the given colour,
        // whatever colours the drawable has.
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
