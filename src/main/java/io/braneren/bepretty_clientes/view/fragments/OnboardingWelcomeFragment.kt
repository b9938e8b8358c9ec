/*
 * Inflates the welcome layout and does nothing else. It holds no state and adds no listeners, so
 * the layout alone decides what is shown.
 */
package io.braneren.bepretty_clientes.view.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.braneren.bepretty_clientes.R

/**
 * The first onboarding page: what the app offers.
 */
class OnboardingWelcomeFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.onboarding_welcome_fragment, container, false)
}
