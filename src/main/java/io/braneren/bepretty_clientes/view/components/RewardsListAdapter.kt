/*
 * Binds a list of rewards to reward_card items for the horizontal carousel in RewardsList. The
 * owner replaces rewards wholesale and then calls notifyDataSetChanged. Tapping a card dispatches
 * a SelectReward action for that reward and then opens RewardDetailActivity.
 */
package io.braneren.bepretty_clientes.view.components

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.flux.actions.SelectReward
import io.braneren.bepretty_clientes.models.Reward
import io.braneren.bepretty_clientes.view.activity.RewardDetailActivity

class RewardsListAdapter : RecyclerView.Adapter<RewardsListAdapter.RewardHolder>() {
    /**
     * This starts empty, so the carousel shows no cards until the owner assigns a list.
     */
    var rewards: List<Reward> = emptyList()

    override fun onBindViewHolder(holder: RewardHolder, position: Int) {
        val reward = rewards[position]
        holder.rewardHeaderView?.reward = reward
        holder.rewardHeaderView?.setOnClickListener {
            // The selection is dispatched first, and only then is the detail activity launched,
            // using the tapped view's context.
            Dispatcher.dispatch(SelectReward(reward))
            it.context.startActivity(RewardDetailActivity.getCallingIntent(it.context))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.reward_card, parent, false)
        return RewardHolder(view)
    }

    override fun getItemCount(): Int {
        return rewards.size
    }

    class RewardHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The property is declared non-null, so a reward_card layout without rewardHeaderView
         * makes holder creation throw.
         */
        val rewardHeaderView: RewardHeaderView = itemView.findViewById(R.id.rewardHeaderView)
    }
}
