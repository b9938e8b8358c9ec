/*
 * Builds a Retrofit 2 RestService that keeps cookies in a CustomCookieManager, converting between
 * OkHttp 3 cookies and java.net headers in both directions. This client therefore reads and writes
 * the same "cookies" preferences as the Retrofit 1 client.
 */
package io.braneren.bepretty_clientes.network.retrofit2

import android.content.Context
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.network.CustomCookieManager
import io.braneren.bepretty_clientes.util.Libcomun
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's backend for the stored country through Retrofit 2, sharing the session cookies of the
 * other client.
 */
class RestClient(context: Context) {

    val apiService: RestService

    init {
        val cookieManager = CustomCookieManager(context)
        val cookieJar = object : CookieJar {
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                // Each cookie is rendered as a Set-Cookie header string, which the manager parses
                // and stores.
                cookieManager.put(url.uri(), mapOf("Set-Cookie" to cookies.map { it.toString() }))
            }

            // Whether the manager returns one cookie per string or several joined by "; ",
            // splitting and then parsing each part gives one Cookie per pair; parts that don't
            // parse are dropped.
            override fun loadForRequest(url: HttpUrl): List<Cookie> =
                cookieManager.get(url.uri(), emptyMap())["Cookie"].orEmpty()
                    .flatMap { it.split("; ") }
                    .mapNotNull { Cookie.parse(url, it) }
        }
        val endPoint = CountryConfigurationFactory.get(Libcomun.getStoredCountryCode(context)).endPoint
        apiService = Retrofit.Builder()
                .baseUrl(if (endPoint.endsWith("/")) endPoint else "$endPoint/")
                .client(OkHttpClient.Builder().cookieJar(cookieJar).build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RestService::class.java)
    }
}
