/*
 * Action carrying the error message, taken from a RestError, when shipping addresses fail to load.
 */
package io.braneren.bepretty_clientes.flux.actions

class FailShippingAddresses(val errorMsg: String) : Action(FAIL_SHIPPING_ADDRESSES)
