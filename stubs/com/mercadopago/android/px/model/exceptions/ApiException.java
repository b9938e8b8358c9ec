// Stand-in for the MercadoPago px SDK (not available here): a failed service call with the causes that made it fail.
package com.mercadopago.android.px.model.exceptions;

import com.mercadopago.android.px.model.Cause;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApiException {

    private final List<Cause> cause;

    public ApiException(List<Cause> cause) {
        this.cause = cause == null
                ? Collections.<Cause>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(cause));
    }

    public List<Cause> getCause() {
        return cause;
    }
}
