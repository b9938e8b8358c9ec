package io.braneren.bepretty_clientes.view.util

import android.content.Context
import android.support.v4.view.ViewPager
import java.lang.ref.WeakReference

/**
 * Lets the home screen's tabs reach the pager that holds them, e.g. to switch tab.
 */
object HomePageViewPagerHelper {

    private val viewPagers = mutableMapOf<Context, WeakReference<ViewPager>>()

    @JvmStatic
    fun registerViewPager(context: Context, viewPager: ViewPager) {
        viewPagers[context] = WeakReference(viewPager)
    }

    @JvmStatic
    fun removeViewPager(context: Context) {
        viewPagers.remove(context)
    }

    @JvmStatic
    fun getViewPager(context: Context): ViewPager? = viewPagers[context]?.get()
}
