/*
 * Turns a reward's trigger data into a numbered, human-readable list of conditions. There is at
 * most one payment-method condition, followed by one category condition built from the stored
 * category names. When neither applies, the result is an empty string.
 */
package io.braneren.bepretty_clientes.util

import android.content.Context
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.models.Reward
import io.braneren.bepretty_clientes.models.storage.StorageAPI
import io.braneren.bepretty_clientes.payments.BookingPaymentMethod

object RewardConditionsHelper {
    fun getConditionsText(r: Reward, ctx: Context) : String {
        // This counter drives both the "n) " prefixes and the choice of whether a newline
        // separator is needed.
        var numberOfConditions = 0
        var conditionsString= ""

        if (r.triggerSpecificationData.paymentMethod == BookingPaymentMethod.CREDIT_CARD_PAYMENT_METHOD.getBookingPaymentMethodString()) {
            numberOfConditions++
            conditionsString += numberOfConditions.toString() + ") " + ctx.getString(R.string.only_online_payment)
        } else if (r.triggerSpecificationData.paymentMethod == BookingPaymentMethod.LOCAL_PAYMENT_METHOD.getBookingPaymentMethodString()) {
            numberOfConditions++
            conditionsString += numberOfConditions.toString() + ") " + ctx.getString(R.string.only_local_payment)
        }

        // Category names come from locally stored data. When that map is null, the category
        // condition is skipped entirely.
        val categoriesHashMap = StorageAPI(ctx).getCategoriesHashMap()
        if (r.triggerSpecificationData.categoryIds.size > 0 && categoriesHashMap != null) {
            var categoryNames =
                r.triggerSpecificationData.categoryIds.mapNotNull { categoriesHashMap[it]?.name }
            // Ids missing from the stored map are left out; reduce needs at least one name.
            if (categoryNames.size > 0) {
                // The newline goes only between conditions. For example, online payment plus
                // categories A and B gives "1) …\n2) … A, B", while categories alone start at
                // "1)".
                if (numberOfConditions > 0) {
                    conditionsString += "\n"
                }
                numberOfConditions++
                conditionsString += numberOfConditions.toString() + ") " + ctx.getString(
                    R.string.only_for_categories,
                    categoryNames.reduce { categoryName, nextCategoryName -> "$categoryName, $nextCategoryName" }
                )
            }
        }

        return conditionsString
    }
}
