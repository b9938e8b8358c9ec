/*
 * Action carrying the RestError from a failed reward services request.
 */
package io.braneren.bepretty_clientes.flux.actions

import io.braneren.bepretty_clientes.network.RestError

class RequestRewardServicesFail(val error: RestError): Action(REQUEST_REWARD_SERVICES_FAIL) {
}
