package io.braneren.bepretty_clientes.repositories;

import android.content.Context;

import io.braneren.bepretty_clientes.models.User;
import io.braneren.bepretty_clientes.network.RestError;
import io.braneren.bepretty_clientes.repositories.listeners.DataFetchedListener;

public interface UserRepository {

    void getTotalCredits(Context ctx, DataFetchedListener<Double> listener);

    void loginWithFacebook(String token, Context ctx, OnUserSignUpListener listener);

    interface OnUserSignUpListener {
        void onUserRetrieved(User user, Boolean isNewUser);

        void onFail(RestError restError);
    }
}
