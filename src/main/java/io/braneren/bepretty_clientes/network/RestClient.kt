/*
 * Builds a Retrofit 1 RestService for each instance, with its own OkHttp client and cookie
 * manager. Each construction reads the stored country code again, so a changed country takes
 * effect on the next RestClient.
 */
package io.braneren.bepretty_clientes.network

import android.content.Context
import com.google.gson.GsonBuilder
import com.squareup.okhttp.OkHttpClient
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.util.Libcomun
import retrofit.RestAdapter
import retrofit.client.OkClient
import retrofit.converter.GsonConverter
import java.util.concurrent.TimeUnit

/**
 * The app's backend for the stored country, with the session kept in CustomCookieManager.
 */
class RestClient(context: Context) {

    val apiService: RestService

    init {
        // Registering ItemTypeAdapterFactory lets search pages decode each item as a venue or a
        // service.
        val gson = GsonBuilder().registerTypeAdapterFactory(ItemTypeAdapterFactory()).create()
        val client = OkHttpClient()
        client.setReadTimeout(60L, TimeUnit.SECONDS)
        client.setConnectTimeout(60L, TimeUnit.SECONDS)
        // A new CustomCookieManager loads the cookies saved in preferences, so a fresh client
        // keeps the session.
        client.cookieHandler = CustomCookieManager(context)

        apiService = RestAdapter.Builder()
                .setClient(OkClient(client))
                .setEndpoint(CountryConfigurationFactory.get(Libcomun.getStoredCountryCode(context)).endPoint)
                .setConverter(GsonConverter(gson))
                .build()
                .create(RestService::class.java)
    }
}
