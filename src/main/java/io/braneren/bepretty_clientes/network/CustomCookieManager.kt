/*
 * Backs a CookieManager that accepts every cookie with a store that keeps cookies in memory and
 * mirrors each added one into the private "cookies" preferences, keyed by scheme and authority
 * plus the cookie name. On construction the saved entries are loaded back with path "/" and only
 * name and value, so attributes such as expiry and domain aren't restored.
 */
package io.braneren.bepretty_clientes.network

import android.content.Context
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI

/**
 * Keeps the backend's session cookies in the app's preferences, so the session survives new
 * clients and restarts.
 */
class CustomCookieManager(context: Context) : CookieManager(PreferencesCookieStore(context), CookiePolicy.ACCEPT_ALL) {

    private class PreferencesCookieStore(context: Context) : CookieStore {
        private val preferences = context.getSharedPreferences("cookies", Context.MODE_PRIVATE)
        private val memory = CookieManager().cookieStore

        init {
            // Each entry is "<uri>|<name>" -> "<value>".
            preferences.all.forEach { (key, value) ->
                val uri = URI(key.substringBefore('|'))
                memory.add(uri, HttpCookie(key.substringAfter('|'), value as String).apply { path = "/" })
            }
        }

        override fun add(uri: URI, cookie: HttpCookie) {
            memory.add(uri, cookie)
            val key = URI(uri.scheme, uri.authority, null, null, null).toString() + "|" + cookie.name
            // An expired cookie, such as one the server clears with a past date, deletes the saved
            // entry instead of storing it.
            if (cookie.hasExpired()) preferences.edit().remove(key).apply()
            else preferences.edit().putString(key, cookie.value).apply()
        }

        override fun get(uri: URI): List<HttpCookie> = memory.get(uri)
        override fun getCookies(): List<HttpCookie> = memory.cookies
        override fun getURIs(): List<URI> = memory.urIs
        override fun remove(uri: URI, cookie: HttpCookie): Boolean = memory.remove(uri, cookie)

        override fun removeAll(): Boolean {
            preferences.edit().clear().apply()
            return memory.removeAll()
        }
    }
}
