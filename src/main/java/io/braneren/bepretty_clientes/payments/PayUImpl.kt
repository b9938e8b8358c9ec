/*
 * Builds a card-tokenization GET request and reports the outcome through the PayU.OnPayUTokenize
 * callback. The setters store the account id and public key in mutable fields, and tokenize must
 * run after them because it puts both values into the query string, along with the card fields.
 * The reply is stripped of its parentheses and parsed as JSON. getError then turns an error code
 * into a localized message, and otherwise the "token" field goes to the success callback.
 */
package io.braneren.bepretty_clientes.payments

import android.content.Context
import android.net.Uri

import com.crashlytics.android.Crashlytics
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.ResponseHandler
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response

import io.braneren.bepretty_clientes.R

import org.json.JSONObject

class PayUImpl : PayU {

    companion object {
        @JvmStatic
        val PRODUCTION = "https://api.payulatam.com/payments-api/4.0/service"
        @JvmStatic
        val SANDBOX = "https://sandbox.api.payulatam.com/payments-api/4.0/service"

        /**
         * Maps error_code strings "0" through "19" to localized messages. Any other code falls
         * back to the generic payment-failed string in getError.
         */
        val ERROR_CODE_DICTIONARY = mapOf(
                "0" to R.string.pay_u_error_code_0,
                "1" to R.string.pay_u_error_code_1,
                "2" to R.string.pay_u_error_code_2,
                "3" to R.string.pay_u_error_code_3,
                "4" to R.string.pay_u_error_code_4,
                "5" to R.string.pay_u_error_code_5,
                "6" to R.string.pay_u_error_code_6,
                "7" to R.string.pay_u_error_code_7,
                "8" to R.string.pay_u_error_code_8,
                "9" to R.string.pay_u_error_code_9,
                "10" to R.string.pay_u_error_code_10,
                "11" to R.string.pay_u_error_code_11,
                "12" to R.string.pay_u_error_code_12,
                "13" to R.string.pay_u_error_code_13,
                "14" to R.string.pay_u_error_code_14,
                "15" to R.string.pay_u_error_code_15,
                "16" to R.string.pay_u_error_code_16,
                "17" to R.string.pay_u_error_code_17,
                "18" to R.string.pay_u_error_code_18,
                "19" to R.string.pay_u_error_code_19
        )
    }

    var pKey: String? = null
    var accId: String? = null

    /**
     * Yields a message only when a Context exists and the JSON has "error_code". A missing key
     * makes getString throw, and the catch returns null, so the caller goes on to read "token".
     */
    private fun getError(ctx: Context?, json: JSONObject): String? {
        ctx ?: return null
        try {
            val errorCode = json.getString("error_code")
            // For example, "3" resolves to pay_u_error_code_3, while "42" has no entry and gives
            // ERROR_payment_failed.
            return ERROR_CODE_DICTIONARY[errorCode]?.let { ctx.getString(it) }
                    ?: ctx.getString(R.string.ERROR_payment_failed)
        } catch (e : Exception){
            return null
        }
    }

    override fun setAccountId(accId: String?) {
        this.accId = accId
    }

    override fun setPublicKey(publicKey: String?) {
        this.pKey = publicKey
    }

    override fun tokenize(ctx: Context?, url: String, card : PayUCard, callback: PayU.OnPayUTokenize) {
        val params = Uri.parse(url+".token")
                .buildUpon()
                .appendQueryParameter("callback","")
                .appendQueryParameter("public_key", pKey)
                .appendQueryParameter("account_id", accId)
                .appendQueryParameter("list_id", "l")
                .appendQueryParameter("_card[number]", card.number)
                .appendQueryParameter("_card[name_card]", card.nameCard)
                .appendQueryParameter("_card[payer_id]", card.payerId)
                .appendQueryParameter("_card[exp_month]", card.expirationMonth.toString())
                .appendQueryParameter("_card[exp_year]", card.expirationYear.toString())
                .appendQueryParameter("_card[method]", card.method)
                .build()
                .toString()
        Fuel.get(params)
                .responseString(object : ResponseHandler<String> {
                    override fun failure(request: Request, response: Response, error: FuelError) {
                        // Transport and HTTP failures report the generic message, and when ctx is
                        // null no callback is made at all.
                        ctx?.let { callback.onPayUTokenizeError(it.getString(R.string.ERROR_payment_failed)) }
                    }

                    override fun success(request: Request, response: Response, data: String) {
                        try {
                            // The response is JSONP-wrapped in parentheses
                            val jsonStr = response.data.toString(charset("UTF-8"))
                                    .removePrefix("(").removeSuffix(")")
                            val json = JSONObject(jsonStr)
                            // When there is an error message, the code is logged, the error
                            // callback fires, and return leaves success without reading "token".
                            getError(ctx,json)?.let {
                                Crashlytics.logException(Exception("PAY U ERROR CODE "+json.getString("error_code")))
                                callback.onPayUTokenizeError(it)
                                return
                            }
                            val token : String = json.getString("token")
                            callback.onPayUTokenizeSuccess(token)

                        } catch (e : Exception){
                            // Any parse failure, including a missing "token", is logged and
                            // reported with the generic message, but only when ctx is non-null.
                            Crashlytics.logException(e)
                            e.printStackTrace()
                            ctx?.let { callback.onPayUTokenizeError(it.getString(R.string.ERROR_payment_failed)) }
                        }
                    }

                })

    }
}
