package io.braneren.bepretty_clientes.view.components;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The map's button that shows or hides the user's location; its selected state tells which, and
 * its layout draws that state.
 */
public class MyLocationBtnView extends AppCompatTextView {

    public MyLocationBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
