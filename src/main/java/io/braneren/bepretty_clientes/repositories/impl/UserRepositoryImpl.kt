package io.braneren.bepretty_clientes.repositories.impl

import android.content.Context

import io.braneren.bepretty_clientes.models.Price
import io.braneren.bepretty_clientes.network.RestCallback
import io.braneren.bepretty_clientes.network.RestClient
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.network.RestService
import io.braneren.bepretty_clientes.repositories.UserRepository
import io.braneren.bepretty_clientes.repositories.listeners.DataFetchedListener

import retrofit.client.Response

class UserRepositoryImpl : UserRepository {

    override fun getTotalCredits(ctx: Context, listener: DataFetchedListener<Double>) {
        RestClient(ctx).apiService.totalCredits(object : RestCallback<Map<String, Price>>() {
            override fun failure(error: RestError) {
                listener.onFail(error.message, error.code)
            }

            override fun success(credits: Map<String, Price>, response: Response) {
                listener.onDataRetrieved(credits["total_credits"]?.amount)
            }
        })
    }

    override fun loginWithFacebook(token: String, ctx: Context, listener: UserRepository.OnUserSignUpListener) {
        RestClient(ctx).apiService.loginWithFacebook(mapOf("access_token" to token), loginCallback(listener))
    }

    private fun loginCallback(listener: UserRepository.OnUserSignUpListener) = object : RestCallback<RestService.UserLogin>() {
        override fun failure(error: RestError) {
            listener.onFail(error)
        }

        override fun success(login: RestService.UserLogin, response: Response) {
            listener.onUserRetrieved(login.user, login.is_new_user)
        }
    }
}
