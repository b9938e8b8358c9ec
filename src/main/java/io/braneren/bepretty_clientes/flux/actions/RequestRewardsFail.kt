/*
 * Action carrying the RestError reported when fetching rewards fails.
 */
package io.braneren.bepretty_clientes.flux.actions

import io.braneren.bepretty_clientes.network.RestError

class RequestRewardsFail(val error: RestError): Action(REQUEST_REWARDS_FAIL)
