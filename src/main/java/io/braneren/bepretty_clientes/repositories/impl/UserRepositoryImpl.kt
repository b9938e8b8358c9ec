/*
 * Handles account calls: credit balance, Facebook and email login, sign-up, profile and password
 * changes, and bookings. The three login-style calls share loginCallback, which unwraps a
 * UserLogin into the user and its is_new_user flag. Profile and password changes share
 * userCallback, which forwards the returned User. Failures reach listeners as the RestError,
 * except for the credit balance, which passes the message and code separately.
 */
package io.braneren.bepretty_clientes.repositories.impl

import android.content.Context

import io.braneren.bepretty_clientes.models.Booking
import io.braneren.bepretty_clientes.models.Price
import io.braneren.bepretty_clientes.models.User
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestCallback
import io.braneren.bepretty_clientes.network.RestClient
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.network.RestService
import io.braneren.bepretty_clientes.repositories.UserRepository
import io.braneren.bepretty_clientes.repositories.listeners.DataFetchedListener
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener

import retrofit.client.Response

class UserRepositoryImpl : UserRepository {

    /**
     * Reads the "total_credits" entry of the response map, and a missing entry yields null, which
     * DataFetchedListener allows. For example, a map holding a total_credits Price with amount
     * 1500.0 gives 1500.0.
     */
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
        // The Facebook access token is sent as the only field, under "access_token".
        RestClient(ctx).apiService.loginWithFacebook(mapOf("access_token" to token), loginCallback(listener))
    }

    override fun login(ctx: Context, email: String, password: String, listener: UserRepository.OnUserSignUpListener) {
        RestClient(ctx).apiService.login(mapOf("email" to email, "password" to password), loginCallback(listener))
    }

    override fun signUp(ctx: Context, user: User, password: String, listener: UserRepository.OnUserSignUpListener) {
        // The sign-up fields come from the User plus the separate password argument. Only these
        // five keys are sent, and no other User field is included.
        val fields = mapOf("email" to user.email, "password" to password, "first_name" to user.first_name,
                "last_name" to user.last_name, "phone" to user.phone)
        RestClient(ctx).apiService.signUp(fields, loginCallback(listener))
    }

    override fun updateUser(ctx: Context, user: User, listener: DataRetrievedListener<User>) {
        // The whole User object is sent. The listener receives the User the backend returns, not
        // the one passed in.
        RestClient(ctx).apiService.updateUser(user, userCallback(listener))
    }

    override fun changePassword(ctx: Context, oldPassword: String, newPassword: String, listener: DataRetrievedListener<User>) {
        // Both passwords go in one map. On success the listener gets the User returned by the
        // backend.
        RestClient(ctx).apiService.changePassword(mapOf("old_password" to oldPassword, "new_password" to newPassword), userCallback(listener))
    }

    override fun getBookings(ctx: Context, status: String, pageRequest: PageRequest, listener: DataRetrievedListener<Page<Booking>>) {
        // The status is passed apart from the paging parameters. The listener receives the whole
        // Page rather than just its elements, so the paging data stays available.
        RestClient(ctx).apiService.userBookings(status, pageRequest.queryParameters, object : RestCallback<Page<Booking>>() {
            override fun failure(error: RestError) {
                listener.onFail(error)
            }

            override fun success(bookings: Page<Booking>, response: Response) {
                listener.onDataRetrieved(bookings)
            }
        })
    }

    /**
     * Shared by updateUser and changePassword, with a new callback object made for each request.
     */
    private fun userCallback(listener: DataRetrievedListener<User>) = object : RestCallback<User>() {
        override fun failure(error: RestError) {
            listener.onFail(error)
        }

        override fun success(user: User, response: Response) {
            listener.onDataRetrieved(user)
        }
    }

    /**
     * Used by login, loginWithFacebook and signUp alike, so all three report through
     * onUserRetrieved. The is_new_user flag lets the listener tell a newly created account from an
     * existing one.
     */
    private fun loginCallback(listener: UserRepository.OnUserSignUpListener) = object : RestCallback<RestService.UserLogin>() {
        override fun failure(error: RestError) {
            listener.onFail(error)
        }

        override fun success(login: RestService.UserLogin, response: Response) {
            listener.onUserRetrieved(login.user, login.is_new_user)
        }
    }
}
