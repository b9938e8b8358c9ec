/*
 * Failed product order validation action; the coupon error is optional and resetValidationData
 * defaults to true.
 */
package io.braneren.bepretty_clientes.flux.actions

class FailProductOrderValidation(
    val errorMsg: String,
    val couponErrorMessage: String? = null,
    val resetValidationData: Boolean = true
) :
    Action(FAIL_VALIDATE_PRODUCT_ORDER)
