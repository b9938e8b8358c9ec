package io.braneren.bepretty_clientes.network

import android.content.Context
import retrofit.client.Response

/**
 * Reports installs and sign-ups to the backend, which credits them to the campaign that brought
 * the user.
 */
class LemmonetAPI(private val context: Context) {

    fun reportInstallApp() {
        RestClient(context).apiService.reportEvent(mapOf("event" to "install"), ignoring())
    }

    fun reportSignUp(userId: String) {
        RestClient(context).apiService.reportEvent(mapOf("event" to "signup", "user_id" to userId), ignoring())
    }

    private fun ignoring() = object : RestCallback<Response>() {
        override fun success(response: Response, raw: Response) {}
        override fun failure(error: RestError) {}
    }
}
