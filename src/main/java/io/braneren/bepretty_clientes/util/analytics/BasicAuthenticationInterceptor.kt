/*
 * Retrofit interceptor that adds the given token, exactly as passed, as the Authorization header.
 */
package io.braneren.bepretty_clientes.util.analytics

import retrofit.RequestInterceptor

class BasicAuthenticationInterceptor(val token: String) : RequestInterceptor {
    override fun intercept(request: RequestInterceptor.RequestFacade) {
        request.addHeader("Authorization", token)
    }
}
