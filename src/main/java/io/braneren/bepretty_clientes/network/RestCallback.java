package io.braneren.bepretty_clientes.network;

import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * A Retrofit callback that reports failures as the backend's RestError.
 */
public abstract class RestCallback<T> implements Callback<T> {

    public abstract void failure(RestError error);

    @Override
    public void failure(RetrofitError error) {
        RestError restError = null;
        if (error.getResponse() != null) {
            try {
                restError = (RestError) error.getBodyAs(RestError.class);
            } catch (RuntimeException ignored) {
                // A body that isn't an error object is reported by its status below.
            }
            if (restError == null || restError.getMessage() == null) {
                restError = new RestError(error.getResponse().getStatus(), error.getResponse().getReason());
            }
        } else {
            restError = new RestError(0, "Error con la conexión");
        }
        failure(restError);
    }
}
