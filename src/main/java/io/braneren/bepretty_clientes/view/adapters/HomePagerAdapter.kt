/*
 * Supplies tab fragments to a ViewPager from a map keyed by tab position.
 */
package io.braneren.bepretty_clientes.view.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class HomePagerAdapter(fm: FragmentManager, private val tabsMap: Map<Short, Fragment>) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment? {
        // Keys must cover 0 until the map size; a missing key returns null.
        return tabsMap[position.toShort()]
    }

    override fun getCount(): Int {
        return tabsMap.size
    }
}
