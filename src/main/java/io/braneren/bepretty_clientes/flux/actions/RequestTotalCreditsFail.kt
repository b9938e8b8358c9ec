/*
 * Action carrying the RestError reported when fetching total credits fails.
 */
package io.braneren.bepretty_clientes.flux.actions

import io.braneren.bepretty_clientes.network.RestError

class RequestTotalCreditsFail(val error: RestError): Action(REQUEST_TOTAL_CREDITS_FAIL)
