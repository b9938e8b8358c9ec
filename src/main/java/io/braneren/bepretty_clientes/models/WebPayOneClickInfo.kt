package io.braneren.bepretty_clientes.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Where a WebPay OneClick inscription continues: the page to post the token to.
 */
class WebPayOneClickInfo(
    @SerializedName("url") @Expose val inscriptionUrl: String,
    @SerializedName("token") @Expose val inscriptionToken: String,
    @SerializedName("errors") @Expose val errors: List<String>?
) : Serializable
