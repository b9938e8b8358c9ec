/*
 * Gson fills an error body through the annotated keys, while RestCallback builds one from the HTTP
 * status and reason when the body doesn't parse, or with code 0 when there was no response.
 */
package io.braneren.bepretty_clientes.network;

import com.google.gson.annotations.SerializedName;

/**
 * An error reply of the backend: {"error_code": 400, "error_message": "..."}; a booking
 * validation may add "coupon_error_message".
 */
public class RestError {

    @SerializedName("error_code")
    private int code;

    @SerializedName("error_message")
    private String message;

    @SerializedName("coupon_error_message")
    private String couponErrorMessage;

    public RestError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getCouponErrorMessage() {
        return couponErrorMessage;
    }
}
