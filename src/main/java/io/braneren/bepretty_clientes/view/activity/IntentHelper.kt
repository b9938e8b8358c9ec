/*
 * Builds the Intents used to open the app's screens, taking each from the target activity's own
 * getCallingIntent and then setting launch flags. Detail and list screens get CLEAR_TOP plus
 * NEW_TASK: if the target already runs in the task, the activities above it are closed, and
 * NEW_TASK lets the intent be started from a non-Activity context. The splash intent only adds
 * CLEAR_TOP.
 */
package io.braneren.bepretty_clientes.view.activity

import android.content.Context
import android.content.Intent

class IntentHelper {

    fun newSplashActivity(context: Context): Intent {
        val intent = Intent(context, SplashActivity::class.java)
        // addFlags keeps any flags already on the intent, unlike the assignments below.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return intent
    }

    fun newVenueDetailActivity(context: Context, venueId: Int, couponCode: String): Intent {
        val intent = VenueDetailActivity.getCallingIntent(context, venueId, couponCode)
        // Assigning flags replaces whatever flags getCallingIntent set, leaving exactly these two.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        return intent
    }

    fun newVenueServiceDetailActivity(context: Context, serviceId: Int, venueId: Int, couponCode: String,
                                      day: String): Intent {
        val intent = VenueServiceDetailActivity.getCallingIntent(context, serviceId, venueId, couponCode, day, true)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        return intent
    }

    fun newProductDetailActivity(context: Context, productId: Int, venueId: Int): Intent {
        val intent = ProductDetailActivity.getCallingIntent(context, productId, venueId)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        return intent
    }

    /**
     * Overload taking the product slug in place of its numeric id.
     */
    fun newProductDetailActivity(context: Context, productSlug: String, venueId: Int): Intent {
        val intent = ProductDetailActivity.getCallingIntent(context, productSlug, venueId)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        return intent
    }

    fun newBookingDetailActivity(context: Context, bookingId: Int): Intent {
        val intent = BookingDetailActivity.getCallingIntent(context, bookingId)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        return intent
    }

    fun newPromotionDetailActivity(context: Context, discountTypeSlug: String): Intent {
        val intent = PromotionDetailActivity.getCallingIntent(context, discountTypeSlug)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        return intent
    }

    fun newPromotionsActivity(context: Context): Intent {
        val intent = PromotionsListActivity.getCallingIntent(context)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        return intent
    }


}
