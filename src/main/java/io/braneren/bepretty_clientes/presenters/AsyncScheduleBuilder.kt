/*
 * Builds a schedule data set on an AsyncTask worker thread by passing the constructor arguments to
 * scheduleHandler.buildScheduleDataSet. onPostExecute then hands the result to the listener on the
 * main thread.
 */
package io.braneren.bepretty_clientes.presenters

import android.os.AsyncTask

import io.braneren.bepretty_clientes.models.BeautyProvider
import io.braneren.bepretty_clientes.view.util.ScheduleHandler

import org.joda.time.DateTime

class AsyncScheduleBuilder(val scheduleHandler: ScheduleHandler,
                           val providerId: Int,
                           val date: DateTime,
                           val beautyServiceProviders: List<BeautyProvider?>,
                           val listener: AsyncScheduleBuilder.Listener) : AsyncTask<Void, Void, List<Any>>() {


    interface Listener {
        fun onFinish(schedule: List<Any>)
    }

    override fun doInBackground(vararg params: Void?): List<Any> {
        return scheduleHandler.buildScheduleDataSet(providerId, date, beautyServiceProviders)
    }


    override fun onPostExecute(result: List<Any>?) {
        // A null result is replaced with an empty list, so onFinish always gets a non-null list.
        listener.onFinish(result ?: ArrayList())
    }
}
