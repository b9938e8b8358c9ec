/*
 * Builds the delegate in onCreate after the base setup, so subclasses may read delegate only after
 * calling super.onCreate.
 */
package io.braneren.bepretty_clientes.view.activity.delegate

import android.os.Bundle

import io.braneren.bepretty_clientes.view.activity.BaseActivity

abstract class BaseDelegateActivity<T : ActivityDelegate> : BaseActivity() {

    lateinit var delegate: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate = instantiateDelegate()
    }

    abstract fun instantiateDelegate(): T
}
