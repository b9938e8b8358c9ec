/*
 * Action of type SET_REWARD_SERVICES that carries a list of SearchObjectService entries.
 */
package io.braneren.bepretty_clientes.flux.actions

import io.braneren.bepretty_clientes.models.SearchObjectService

class SetRewardServices(val services: List<SearchObjectService>) : Action(SET_REWARD_SERVICES)
