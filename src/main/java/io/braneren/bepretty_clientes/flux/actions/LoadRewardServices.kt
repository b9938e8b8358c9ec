/*
 * Action carrying a list of reward services under LOAD_REWARD_SERVICES.
 */
package io.braneren.bepretty_clientes.flux.actions

import io.braneren.bepretty_clientes.models.SearchObjectService

class LoadRewardServices(val services: List<SearchObjectService>) : Action(LOAD_REWARD_SERVICES)
