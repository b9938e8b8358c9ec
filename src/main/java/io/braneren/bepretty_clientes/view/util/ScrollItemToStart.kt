package io.braneren.bepretty_clientes.view.util

import android.content.Context
import android.support.v7.widget.LinearSmoothScroller

/**
 * Smoothly scrolls its target position to the start of the list.
 */
class ScrollItemToStart(context: Context) : LinearSmoothScroller(context) {

    override fun getHorizontalSnapPreference(): Int = SNAP_TO_START

    override fun getVerticalSnapPreference(): Int = SNAP_TO_START
}
