/*
 * Fetches a GCM token for SharedConstants.SENDER_ID off the main thread. It then delivers the
 * token to the listener in onPostExecute, which AsyncTask runs on the main thread.
 */
package io.braneren.bepretty_clientes.util.analytics

import android.app.Application
import android.os.AsyncTask
import com.google.android.gms.iid.InstanceID
import io.braneren.bepretty_clientes.SharedConstants

class RetrieveRegistrationIdTask(val listener: RegistrationIdListener) : AsyncTask<Application, Void, String>() {

    interface RegistrationIdListener {
        fun onRetrieved(token: String?)
    }

    override fun doInBackground(vararg params: Application?): String? {
        // Only the first Application is used. With no arguments, or when getToken throws any
        // exception, the listener receives null.
        if (params.size > 0) {
            return try {
                InstanceID.getInstance(params[0]).getToken(SharedConstants.SENDER_ID, "GCM", null)
            } catch (e: Exception) {
                null
            }
        }
        return null
    }

    override fun onPostExecute(result: String?) {
        listener.onRetrieved(result)
    }
}
