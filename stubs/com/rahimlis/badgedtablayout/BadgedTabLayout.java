// Stand-in for the BadgedTabLayout library (not available here): a plain TabLayout that can be inflated from XML.
package com.rahimlis.badgedtablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class BadgedTabLayout extends TabLayout {

    public BadgedTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
