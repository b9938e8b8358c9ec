/*
 * Action carrying one page of rewards, not a full list, under LOAD_REWARDS.
 */
package io.braneren.bepretty_clientes.flux.actions

import io.braneren.bepretty_clientes.models.Reward
import io.braneren.bepretty_clientes.network.Page

class LoadRewards(val rewardsPage: Page<Reward>) : Action(LOAD_REWARDS)
