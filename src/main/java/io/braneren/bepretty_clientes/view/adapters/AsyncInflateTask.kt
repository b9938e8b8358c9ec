/*
 * Inflates copies of one layout on a background thread, collects them in a stack, then drops the
 * parent reference and passes the stack to the listener on the main thread.
 */
package io.braneren.bepretty_clientes.view.adapters

import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.Stack

class AsyncInflateTask(var parent: ViewGroup?, var layoutToInflate: Int, var listener: AsyncInflateTask.Listener) :
        AsyncTask<Int, String, Stack<View>>() {

    var inflater: LayoutInflater = LayoutInflater.from(parent!!.context)

    interface Listener {
        fun onFinish(list: Stack<View>)
    }

    override fun doInBackground(vararg ints: Int?): Stack<View> {
        val stack = Stack<View>()
        if (ints.isNotEmpty() && ints[0] != null) {
            // Inflates one fewer view than the requested count: execute(5) gives 4 views, and 0 or
            // 1 gives an empty stack.
            for (i in 0 until (ints[0]!!.minus(1))) {
                stack.push(LayoutInflater.from(parent!!.context).inflate(layoutToInflate, parent, false))
            }
        }
        return stack
    }

    override fun onPostExecute(views: Stack<View>) {
        //Free memory for parent
        parent = null
        listener.onFinish(views)
    }
}
