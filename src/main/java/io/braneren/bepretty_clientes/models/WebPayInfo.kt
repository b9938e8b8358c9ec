package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Where a WebPay payment continues: the page to post the token to.
 */
class WebPayInfo(
    @SerializedName("url") @Expose val paymentUrl: String,
    @SerializedName("token") @Expose val token: String,
    @SerializedName("errors") @Expose val errors: List<String>?
) : Serializable
