/*
 * Action of type SELECT_REWARD that carries the chosen Reward instance.
 */
package io.braneren.bepretty_clientes.flux.actions

import io.braneren.bepretty_clientes.models.Reward

class SelectReward(val reward: Reward): Action(SELECT_REWARD)
