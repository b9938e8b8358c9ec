/*
 * Declares the user account calls: credit balance, login by email or Facebook token, sign-up,
 * profile and password changes, and a paged list of bookings filtered by status.
 */
package io.braneren.bepretty_clientes.repositories;

import android.content.Context;

import io.braneren.bepretty_clientes.models.Booking;
import io.braneren.bepretty_clientes.models.User;
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest;
import io.braneren.bepretty_clientes.network.Page;
import io.braneren.bepretty_clientes.network.RestError;
import io.braneren.bepretty_clientes.repositories.listeners.DataFetchedListener;
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener;

public interface UserRepository {

    void getTotalCredits(Context ctx, DataFetchedListener<Double> listener);

    /**
     * The Facebook token comes before the Context here, unlike the parameter order of the other
     * methods.
     */
    void loginWithFacebook(String token, Context ctx, OnUserSignUpListener listener);

    void login(Context ctx, String email, String password, OnUserSignUpListener listener);

    void signUp(Context ctx, User user, String password, OnUserSignUpListener listener);

    void updateUser(Context ctx, User user, DataRetrievedListener<User> listener);

    void changePassword(Context ctx, String oldPassword, String newPassword, DataRetrievedListener<User> listener);

    /**
     * status is a plain string filter, and the PageRequest picks the page of Booking results.
     */
    void getBookings(Context ctx, String status, PageRequest pageRequest, DataRetrievedListener<Page<Booking>> listener);

    interface OnUserSignUpListener {
        /**
         * Login, Facebook login and sign-up all report through this listener. isNewUser is a boxed
         * Boolean, so it can be null.
         */
        void onUserRetrieved(User user, Boolean isNewUser);

        void onFail(RestError restError);
    }
}
