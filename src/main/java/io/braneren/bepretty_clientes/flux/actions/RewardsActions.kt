/*
 * Loads the reward list and the user's total credits into the stores through dispatched actions.
 * Each function first dispatches a request action and then calls a repository held in a
 * module-level var. On success it dispatches a load action carrying the data. A null result
 * becomes a fail action holding a RestError with code 0 and a localized message. Credits can also
 * fail through onFail, which passes along the repository's own code and message.
 */
package io.braneren.bepretty_clientes.flux.actions

import android.content.Context

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.models.Reward
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.RewardsRepository
import io.braneren.bepretty_clientes.repositories.UserRepository
import io.braneren.bepretty_clientes.repositories.impl.RewardsRepositoryImpl
import io.braneren.bepretty_clientes.repositories.impl.UserRepositoryImpl
import io.braneren.bepretty_clientes.repositories.listeners.DataFetchedListener
import io.braneren.bepretty_clientes.repositories.listeners.PageRetrievedListener

/**
 *   Actions used to handle Rewards Store
 */

val LOAD_REWARDS = "load_rewards"
val REQUEST_REWARDS = "request_rewards"
val REQUEST_REWARDS_FAIL = "request_rewards_fail"

/**
 * Both repositories are var, so they can be reassigned; each fetch reads the current value when it
 * runs.
 */
var rewardsRepo : RewardsRepository = RewardsRepositoryImpl()
var userRepository: UserRepository = UserRepositoryImpl()

fun fetchRewards(ctx: Context) {
    Dispatcher.dispatch(RequestRewards())

    val pageRequest = PageRequest(0 ,0)

    rewardsRepo.getAllRewards(ctx, pageRequest, object: PageRetrievedListener<Reward> {
        override fun onPageRetrieved(page: Page<Reward>?) {
            // A null page is the only failure signal this listener gets, so it is turned into a
            // fail action.
            if (page != null) {
                Dispatcher.dispatch(LoadRewards(page))
            } else {
                // Code 0 marks a failure the client created itself rather than one carrying a
                // server code.
                val error = RestError(0, ctx.getString(R.string.failed_to_get_rewards))
                Dispatcher.dispatch(RequestRewardsFail(error))
            }
        }
    })
}

val LOAD_TOTAL_CREDITS = "load_total_credits"
val REQUEST_TOTAL_CREDITS = "request_total_credits"
val REQUEST_TOTAL_CREDITS_FAIL = "request_total_credits_fail"

class RequestRewards : Action(REQUEST_REWARDS)
class RequestTotalCredits : Action(REQUEST_TOTAL_CREDITS)
/**
 * Carries the credit total exactly as the repository returned it.
 */
class LoadTotalCredits(val totalCredits: Double) : Action(LOAD_TOTAL_CREDITS)

fun fetchTotalCredits(ctx: Context) {
    Dispatcher.dispatch(RequestTotalCredits())

    userRepository.getTotalCredits(ctx, object : DataFetchedListener<Double> {
        override fun onDataRetrieved(data: Double?) {
            // A null value counts as a failure, with a localized message, as for rewards.
            if (data != null) Dispatcher.dispatch(LoadTotalCredits(data))
            else Dispatcher.dispatch(RequestTotalCreditsFail(RestError(0, ctx.getString(R.string.failed_to_get_credits))))
        }

        // The listener supplies message before code; RestError takes code first, so ("Timeout",
        // 408) becomes RestError(408, "Timeout").
        override fun onFail(errorMessage: String, errorCode: Int) {
            val error = RestError(errorCode, errorMessage)
            Dispatcher.dispatch(RequestTotalCreditsFail(error))
        }
    })
}
