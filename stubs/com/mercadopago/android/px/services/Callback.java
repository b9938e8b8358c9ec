// Stand-in for the MercadoPago px SDK (not available here): receives the result of a service call.
package com.mercadopago.android.px.services;

import com.mercadopago.android.px.model.exceptions.ApiException;

public abstract class Callback<T> {

    public abstract void success(T result);

    public abstract void failure(ApiException apiException);
}
