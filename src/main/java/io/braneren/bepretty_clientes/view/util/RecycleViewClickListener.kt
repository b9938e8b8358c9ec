/*
 * Turns touches on a RecyclerView's rows into item taps and long presses, each reported with the
 * row's adapter position. Events that land on a row are fed to a GestureDetector. When it reports
 * a single tap up, onItemClick fires and the event is intercepted. Long presses use the
 * recyclerView passed in, so a null one never reports them.
 */
package io.braneren.bepretty_clientes.view.util

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Reports taps and long presses on the rows of a RecyclerView with the row's adapter position.
 */
class RecycleViewClickListener(context: Context, recyclerView: RecyclerView?, private val listener: OnItemClickListener) :
    RecyclerView.OnItemTouchListener {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onLongItemClick(view: View, position: Int)
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean = true

        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView?.findChildViewUnder(e.x, e.y) ?: return
            listener.onLongItemClick(child, recyclerView.getChildAdapterPosition(child))
        }
    })

    override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {
        val child = view.findChildViewUnder(e.x, e.y)
        if (child != null && gestureDetector.onTouchEvent(e)) {
            val position = view.getChildAdapterPosition(child)
            // NO_POSITION, as for a row being removed, is not reported, but the tap is still
            // consumed.
            if (position != RecyclerView.NO_POSITION) listener.onItemClick(child, position)
            return true
        }
        return false
    }

    override fun onTouchEvent(view: RecyclerView, motionEvent: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
