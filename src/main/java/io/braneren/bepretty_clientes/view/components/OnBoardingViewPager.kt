package io.braneren.bepretty_clientes.view.components

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

/**
 * The pager of the onboarding pages.
 */
class OnBoardingViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
