/*
 * Builds a Retrofit client for the Customer.io tracking API in its constructor and exposes it as
 * apiService. Requests go through an OkHttp client with 60-second read and connect timeouts and a
 * cookie manager bound to the given context. Bodies are converted with Gson, and every request
 * gets a Basic Authorization header made from the user and password.
 */
package io.braneren.bepretty_clientes.util.analytics.services

import android.content.Context

import com.google.gson.GsonBuilder
import com.squareup.okhttp.Credentials
import com.squareup.okhttp.OkHttpClient

import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.network.CustomCookieManager
import io.braneren.bepretty_clientes.network.ItemTypeAdapterFactory
import io.braneren.bepretty_clientes.util.analytics.BasicAuthenticationInterceptor

import java.util.concurrent.TimeUnit

import retrofit.RestAdapter
import retrofit.client.OkClient
import retrofit.converter.GsonConverter

class CustomerIORestClient constructor(context: Context, user: String, password: String) {

    /**
     * The system property, when set, replaces the default endpoint.
     */
    val CUSTOMER_IO_ENDPOINT = System.getProperty(CountryConfigurationFactory.API_BASE_URL_PROPERTY, "https://track.customer.io")
    val apiService: CustomerIORestService

    init {
        val gson = GsonBuilder()
                .registerTypeAdapterFactory(ItemTypeAdapterFactory())
                .setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZZ")
                .create()

        val client = OkHttpClient()
        client.let {
            it.setReadTimeout(60L, TimeUnit.SECONDS)
            it.setConnectTimeout(60L, TimeUnit.SECONDS)
            it.cookieHandler = CustomCookieManager(context)
        }

        // BASIC keeps the Authorization header out of the logs
        val customerIOAdapter = RestAdapter.Builder()
                .setClient(OkClient(client))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(CUSTOMER_IO_ENDPOINT)
                .setConverter(GsonConverter(gson))

        // Credentials.basic encodes user and password into a Basic header value, which the
        // interceptor adds to each request.
        val authentication = Credentials.basic(user, password)
        apiService = customerIOAdapter
                .setRequestInterceptor(BasicAuthenticationInterceptor(authentication))
                .build()
                .create(CustomerIORestService::class.java)

    }


}
