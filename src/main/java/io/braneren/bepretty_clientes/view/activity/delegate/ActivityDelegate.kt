/*
 * Binds a subclass's annotated view fields to a given view with ButterKnife, then releases that
 * binding on destroy.
 */
package io.braneren.bepretty_clientes.view.activity.delegate

import android.view.View

import butterknife.ButterKnife
import butterknife.Unbinder

abstract class ActivityDelegate {

    private var unbinder: Unbinder? = null

    open fun onCreate(v: View){
        unbinder = ButterKnife.bind(this, v)
    }

    open fun onDestroy(){
        if (unbinder != null) unbinder!!.unbind()
    }
}
