/*
 * Sends each analytics event to a fixed set of trackers through one BePrettyTracker front, so
 * callers report an event once instead of once per tracker. A single instance lives in the
 * companion object, and the first getInstance(ctx) call builds it. The init block fills trackers
 * with CustomerIOAnalytics, CleverTapAnalytics, AmplitudeAnalytics and FirebaseAnalytics, in that
 * order, each built with the same Context. Every overriding method writes one debug line under TAG
 * and then passes its arguments unchanged to each tracker in list order. The no-argument
 * getInstance() works only after getInstance(ctx) has run at least once.
 */
package io.braneren.bepretty_clientes.util

import android.content.Context
import android.util.Log

import io.braneren.bepretty_clientes.models.Service
import io.braneren.bepretty_clientes.models.User
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.util.analytics.trackers.AmplitudeAnalytics
import io.braneren.bepretty_clientes.util.analytics.trackers.BePrettyTracker
import io.braneren.bepretty_clientes.util.analytics.trackers.CleverTapAnalytics
import io.braneren.bepretty_clientes.util.analytics.trackers.CustomerIOAnalytics
import io.braneren.bepretty_clientes.util.analytics.trackers.FirebaseAnalytics

import org.joda.time.DateTime

/**
 * Analytics implements BePrettyTracker itself, so code that expects a BePrettyTracker can be given
 * this composite or a single tracker. The private constructor means instances can only come from
 * the companion's getInstance(ctx).
 */
class Analytics private constructor(ctx: Context): BePrettyTracker {

    /**
     * Log tag for the debug line each forwarding method writes. Each message is a fixed string
     * naming the method, so no argument passed in, such as an email, reaches the log from this
     * class.
     */
    val TAG = "ANALYTICS"

    /**
     * The loops read this list on every dispatch, so they see whatever it holds at call time. A
     * tracker added after construction receives all later events, and an emptied list turns every
     * method into a log-only call. The list is public and a var, so other code can also swap in a
     * whole new list. There is only one instance, so any change affects the whole process.
     */
    var trackers: MutableList<BePrettyTracker> = mutableListOf()

    companion object {

        // Holds the shared instance. It is null until the first getInstance(ctx) call, and nothing
        // in this class sets it back to null.
        private var analytics: Analytics? = null

        // Creates the instance on the first call and returns that same instance on every later
        // call. The ctx passed on later calls is ignored, so the trackers keep the Context from
        // the first call. @JvmStatic lets Java callers write Analytics.getInstance(ctx) without
        // going through Companion.
        @JvmStatic
        fun getInstance(ctx: Context): Analytics {

            if (analytics == null) {
                analytics = Analytics(ctx)
            }

            // The !! cannot fail here: the branch above has just filled the field if it was null,
            // and the field is never cleared.
            return analytics!!
        }

        // For callers that have no Context at hand. Its precondition is that getInstance(ctx) has
        // already run in this process. Otherwise the !! throws a NullPointerException instead of
        // creating an instance.
        @JvmStatic
        fun getInstance(): Analytics {
            return analytics!!
        }
    }

    /**
     * Runs inside the private constructor, so each tracker is built exactly once per instance,
     * with the first caller's Context. List position sets delivery order: CustomerIOAnalytics
     * receives every event first and FirebaseAnalytics last.
     */
    init {
        trackers.add(CustomerIOAnalytics(ctx))
        trackers.add(CleverTapAnalytics(ctx))
        trackers.add(AmplitudeAnalytics(ctx))
        trackers.add(FirebaseAnalytics(ctx))
    }

    fun init(context: Context) {
    }

    /**
     * Every override below follows this pattern of one log line and then one loop. With the four
     * default trackers, one call here gives one log line and four forwarded calls. If a tracker
     * throws, the exception leaves the loop and reaches the caller, and the trackers after it in
     * the list do not get that event.
     */
    override fun trackAppBecomeActive(country: String?) {
        Log.d(TAG, "trackAppBecomeActive()")
        for (tracker in trackers) tracker.trackAppBecomeActive(country)
    }

    override fun trackAppBecomeInactive(country: String?) {
        Log.d(TAG, "trackAppBecomeInactive()")
        for (tracker in trackers) tracker.trackAppBecomeInactive(country)
    }

    override fun trackDidEnterHomeScreen() {
        Log.d(TAG, "trackDidEnterHomeScreen()")
        for (tracker in trackers) tracker.trackDidEnterHomeScreen()
    }

    override fun trackDidEnterTimelineScreen() {
        Log.d(TAG, "trackDidEnterTimelineScreen()")
        for (tracker in trackers) tracker.trackDidEnterTimelineScreen()
    }

    /**
     * The User must be non-null, while country may be null. As in most methods here, a null
     * country is passed on as null with no default filled in.
     */
    override fun peopleSetUser(user: User, country: String?) {
        Log.d(TAG, "peopleSetUser()")
        for (tracker in trackers) tracker.peopleSetUser(user, country)
    }

    override fun trackLogout(country: String?) {
        Log.d(TAG, "trackLogout()")
        for (tracker in trackers) tracker.trackLogout(country)
    }

    override fun trackDidEnterLoginScreen(country: String?) {
        Log.d(TAG, "trackDidEnterLoginScreen()")
        for (tracker in trackers) tracker.trackDidEnterLoginScreen(country)
    }

    override fun trackTapLoginButton(country: String?, method: String?) {
        Log.d(TAG, "trackTapLoginButton()")
        for (tracker in trackers) tracker.trackTapLoginButton(country, method)
    }

    override fun trackTapSignupButton(country: String?) {
        Log.d(TAG, "trackTapSignupButton()")
        for (tracker in trackers) tracker.trackTapSignupButton(country)
    }

    /**
     * Unlike its neighbours, this method takes no country. Only the email is passed on, and it may
     * be null.
     */
    override fun trackSignup(email: String?) {
        Log.d(TAG, "trackSignup()")
        for (tracker in trackers) tracker.trackSignup(email)
    }

    override fun trackRecoverPassword(country: String?, email: String?) {
        Log.d(TAG, "trackRecoverPassword()")
        for (tracker in trackers) tracker.trackRecoverPassword(country, email)
    }

    override fun trackLogin(country: String?, method: String?, email: String?) {
        Log.d(TAG, "trackLogin()")
        for (tracker in trackers) tracker.trackLogin(country, method, email)
    }

    override fun trackCategorySelected(country: String?, categoryId: Int, categoryName: String?) {
        Log.d(TAG, "trackCategorySelected()")
        for (tracker in trackers) tracker.trackCategorySelected(country, categoryId, categoryName)
    }

    override fun trackDidEnterSearchScreen() {
        Log.d(TAG, "trackDidEnterSearchScreen()")
        for (tracker in trackers) tracker.trackDidEnterSearchScreen()
    }

    /**
     * The query is passed on exactly as received, including null or empty text. This class does no
     * trimming, filtering or length check before the trackers see it.
     */
    override fun trackSearch(country: String?, categoryId: Int, categoryName: String?, query: String?) {
        Log.d(TAG, "trackSearch()")
        for (tracker in trackers) tracker.trackSearch(country, categoryId, categoryName, query)
    }

    override fun trackSearchService(venueID: Int, venueName: String?, query: String?) {
        Log.d(TAG, "trackSearchService()")
        for (tracker in trackers) tracker.trackSearchService(venueID, venueName, query)
    }

    override fun trackMapOpened(categoryId: Int, categoryName: String?) {
        Log.d(TAG, "trackMapOpened()")
        for (tracker in trackers) tracker.trackMapOpened(categoryId, categoryName)
    }

    override fun trackVenueSelected(country: String?, venueID: Int, venueName: String?) {
        Log.d(TAG, "trackVenueSelected()")
        for (tracker in trackers) tracker.trackVenueSelected(country, venueID, venueName)
    }

    override fun trackDidEnterVenueDetailScreen(venueID: Int, venueName: String?) {
        Log.d(TAG, "trackDidEnterVenueDetailScreen()")
        for (tracker in trackers) tracker.trackDidEnterVenueDetailScreen(venueID, venueName)
    }

    override fun trackServiceSection(venueID: Int, venueName: String?) {
        Log.d(TAG, "trackServiceSection()")
        for (tracker in trackers) tracker.trackServiceSection(venueID, venueName)
    }

    override fun trackCommentsSection(venueID: Int, venueName: String?) {
        Log.d(TAG, "trackCommentsSection()")
        for (tracker in trackers) tracker.trackCommentsSection(venueID, venueName)
    }

    override fun trackContactSection(venueID: Int, venueName: String?) {
        Log.d(TAG, "trackContactSection()")
        for (tracker in trackers) tracker.trackContactSection(venueID, venueName)
    }

    override fun trackWriteComment(country: String?, venueID: Int, venueName: String?, rating: String?) {
        Log.d(TAG, "trackWriteComment()")
        for (tracker in trackers) tracker.trackWriteComment(country, venueID, venueName, rating)
    }

    override fun trackServiceSelected(country: String?, serviceID: Int, serviceName: String?) {
        Log.d(TAG, "trackServiceSelected()")
        for (tracker in trackers) tracker.trackServiceSelected(country, serviceID, serviceName)
    }

    override fun trackNeighborhoodSelected(country: String?, neighborhoodName: String?) {
        Log.d(TAG, "trackNeighborhoodSelected()")
        for (tracker in trackers) tracker.trackNeighborhoodSelected(country, neighborhoodName)
    }

    override fun trackDidEnterBookingServiceScreen(country: String?, serviceID: Int, serviceName: String?) {
        Log.d(TAG, "trackDidEnterBookingServiceScreen()")
        for (tracker in trackers) tracker.trackDidEnterBookingServiceScreen(country, serviceID, serviceName)
    }

    override fun trackPickCalendar(country: String?, serviceID: Int, serviceName: String?) {
        Log.d(TAG, "trackPickCalendar()")
        for (tracker in trackers) tracker.trackPickCalendar(country, serviceID, serviceName)
    }

    override fun trackCheckoutService(country: String?, serviceID: Int, serviceName: String?) {
        Log.d(TAG, "trackCheckoutService()")
        for (tracker in trackers) tracker.trackCheckoutService(country, serviceID, serviceName)
    }

    override fun trackSelectPaymentMethod(country: String?, venueID: Int, venueName: String?, serviceID: Int, serviceName: String?, paymentMethod: String?) {
        Log.d(TAG, "trackSelectPaymentMethod()")
        for (tracker in trackers) tracker.trackSelectPaymentMethod(country, venueID, venueName, serviceID, serviceName, paymentMethod)
    }

    override fun trackSelectNewCreditCard(country: String?) {
        Log.d(TAG, "trackSelectNewCreditCard()")
        for (tracker in trackers) tracker.trackSelectNewCreditCard(country)
    }

    override fun trackSelectCreditCard(country: String?) {
        Log.d(TAG, "trackSelectCreditCard()")
        for (tracker in trackers) tracker.trackSelectCreditCard(country)
    }

    override fun trackTapConfirmBooking(country: String?, venueID: Int, venueName: String?, serviceID: Int, serviceName: String?, paymentMethod: String?) {
        Log.d(TAG, "trackTapConfirmBooking()")
        for (tracker in trackers) tracker.trackTapConfirmBooking(country, venueID, venueName, serviceID, serviceName, paymentMethod)
    }

    /**
     * finalPrice and originalPrice are passed on as given. This class works out no discount, total
     * or currency from them.
     */
    override fun trackSuccessfulBooking(country: String?, venueID: Int, venueName: String?, serviceID: Int, serviceName: String?, finalPrice: Double, originalPrice: Double, categoryName: String?, categoryId: Int, paymentMethod: String?) {
        Log.d(TAG, "trackSuccessfulBooking()")
        for (tracker in trackers) tracker.trackSuccessfulBooking(country, venueID, venueName, serviceID, serviceName, finalPrice, originalPrice, categoryName, categoryId, paymentMethod)
    }

    /**
     * Nothing here checks whether the booking really is the user's first. That choice is made by
     * whoever calls this method, and this class only relays it.
     */
    override fun trackUserFirstBooking(country: String?, venueID: Int, venueName: String?, serviceID: Int, serviceName: String?, finalPrice: Double, originalPrice: Double, categoryName: String?, categoryId: Double, paymentMethod: String?) {
        Log.d(TAG, "trackUserFirstBooking()")
        for (tracker in trackers) tracker.trackUserFirstBooking(country, venueID, venueName, serviceID, serviceName, finalPrice, originalPrice, categoryName, categoryId, paymentMethod)
    }

    override fun trackPickProvider(country: String?, providerId: Double, venueId: Double, venueName: String?) {
        Log.d(TAG, "trackPickProvider()")
        for (tracker in trackers) tracker.trackPickProvider(country, providerId, venueId, venueName)
    }

    /**
     * The Joda-Time DateTime goes to each tracker as the same reference. Joda-Time DateTime values
     * are immutable, so no tracker can change the date that later trackers see.
     */
    override fun trackNavigateDate(country: String?, date: DateTime, providerId: Double, venueId: Double, venueName: String?) {
        Log.d(TAG, "trackNavigateDate()")
        for (tracker in trackers) tracker.trackNavigateDate(country, date, providerId, venueId, venueName)
    }

    override fun trackPickDate(country: String?, serviceID: Int, serviceName: String?, date: DateTime) {
        Log.d(TAG, "trackPickDate()")
        for (tracker in trackers) tracker.trackPickDate(country, serviceID, serviceName, date)
    }

    override fun trackDidEnterBookingCheckoutScreen(serviceID: Int, serviceName: String?) {
        Log.d(TAG, "trackDidEnterBookingCheckoutScreen()")
        for (tracker in trackers) tracker.trackDidEnterBookingCheckoutScreen(serviceID, serviceName)
    }

    override fun trackDidEnterFavouritesScreen() {
        Log.d(TAG, "trackDidEnterFavouritesScreen()")
        for (tracker in trackers) tracker.trackDidEnterFavouritesScreen()
    }

    override fun trackDidEnterUserBookingsScreen() {
        Log.d(TAG, "trackDidEnterUserBookingsScreen()")
        for (tracker in trackers) tracker.trackDidEnterUserBookingsScreen()
    }

    override fun trackDidEnterBookingInfoScreen(bookingID: Int) {
        Log.d(TAG, "trackDidEnterBookingInfoScreen()")
        for (tracker in trackers) tracker.trackDidEnterBookingInfoScreen(bookingID)
    }

    /**
     * Takes the booking id as a nullable String, unlike trackDidEnterBookingInfoScreen above,
     * which takes an Int. A caller holding an Int id must convert it before calling.
     */
    override fun trackCancelBooking(bookingID: String?) {
        Log.d(TAG, "trackCancelBooking()")
        for (tracker in trackers) tracker.trackCancelBooking(bookingID)
    }

    override fun trackShareBooking(country: String?, socialNetwork: String?) {
        Log.d(TAG, "trackShareBooking()")
        for (tracker in trackers) tracker.trackShareBooking(country, socialNetwork)
    }

    override fun trackAddVenueToFavourites(country: String?, venueUrl: String?) {
        Log.d(TAG, "trackAddVenueToFavourites()")
        for (tracker in trackers) tracker.trackAddVenueToFavourites(country, venueUrl)
    }

    override fun trackRemoveFromFavourites(country: String?, venueID: String?) {
        Log.d(TAG, "trackRemoveFromFavourites()")
        for (tracker in trackers) tracker.trackRemoveFromFavourites(country, venueID)
    }

    override fun trackBadRequestError(country: String?, errorCode: String?, errorMessage: String?) {
        Log.d(TAG, "trackBadRequestError()")
        for (tracker in trackers) tracker.trackBadRequestError(country, errorCode, errorMessage)
    }

    override fun trackDidEnterUserProfileScreen(country: String?) {
        Log.d(TAG, "trackDidEnterUserProfileScreen()")
        for (tracker in trackers) tracker.trackDidEnterUserProfileScreen(country)
    }

    /**
     * Service and Venue are non-null here and in trackPaymentFailed below. A payment problem can
     * only be reported once both objects exist, while trackSearchCoupon further down accepts null
     * for each.
     */
    override fun trackPaymentRejected(service: Service, venue: Venue, errorMsg: String?) {
        Log.d(TAG, "trackPaymentRejected()")
        for (tracker in trackers) tracker.trackPaymentRejected(service, venue, errorMsg)
    }

    override fun trackPaymentFailed(service: Service, venue: Venue, errorMsg: String?) {
        Log.d(TAG, "trackPaymentFailed()")
        for (tracker in trackers) tracker.trackPaymentFailed(service, venue, errorMsg)
    }

    /**
     * trackOpenApp and trackCloseApp carry no country, whereas trackAppBecomeActive and
     * trackAppBecomeInactive do. This class forwards each pair on its own and does not link one
     * pair to the other.
     */
    override fun trackOpenApp() {
        Log.d(TAG, "trackOpenApp()")
        for (tracker in trackers) tracker.trackOpenApp()
    }

    override fun trackCloseApp() {
        Log.d(TAG, "trackCloseApp()")
        for (tracker in trackers) tracker.trackCloseApp()
    }

    /**
     * notificationId must be non-null here, but notificationType may be null. In
     * trackOpenedNotification both are non-null, so a type that might be null has to be resolved
     * before an opened notification is reported.
     */
    override fun trackReceivedNotification(notificationId: String, notificationType: String?) {
        Log.d(TAG, "trackReceivedNotification()")
        for (tracker in trackers) tracker.trackReceivedNotification(notificationId, notificationType)
    }

    override fun trackOpenedNotification(notificationId: String, notificationType: String) {
        Log.d(TAG, "trackOpenedNotification()")
        for (tracker in trackers) tracker.trackOpenedNotification(notificationId, notificationType)
    }

    override fun trackSelectCountry(countryCode: String) {
        Log.d(TAG, "trackSelectCountry()")
        for (tracker in trackers) tracker.trackSelectCountry(countryCode)
    }

    override fun trackDidEnterPrettyCreditsScreen() {
        Log.d(TAG, "trackDidEnterPrettyCreditsScreen()")
        for (tracker in trackers) tracker.trackDidEnterPrettyCreditsScreen()
    }

    override fun trackDidUserProfileInfoScreen() {
        Log.d(TAG, "trackDidUserProfileInfoScreen()")
        for (tracker in trackers) tracker.trackDidUserProfileInfoScreen()
    }

    override fun trackDidEnterPrettyCreditDetailScreen() {
        Log.d(TAG, "trackDidEnterPrettyCreditDetailScreen()")
        for (tracker in trackers) tracker.trackDidEnterPrettyCreditDetailScreen()
    }

    override fun trackPressSearchServicesForPrettyCredit() {
        Log.d(TAG, "trackPressSearchServicesForPrettyCredit()")
        for (tracker in trackers) tracker.trackPressSearchServicesForPrettyCredit()
    }

    /**
     * All three arguments are nullable. A coupon search can be reported before a service or venue
     * has been chosen, and any null is passed on as null.
     */
    override fun trackSearchCoupon(coupon: String?, service: Service?, venue: Venue?) {
        Log.d(TAG, "trackSearchCoupon()")
        for (tracker in trackers) tracker.trackSearchCoupon(coupon, service, venue)
    }

    override fun trackSelectedRecommendedService(service: Service?) {
        Log.d(TAG, "trackSelectedRecommendedService()")
        for (tracker in trackers) tracker.trackSelectedRecommendedService(service)
    }

    override fun trackPressKeepBooking() {
        Log.d(TAG, "trackPressKeepBooking()")
        for (tracker in trackers) tracker.trackPressKeepBooking()
    }

    override fun trackPressReferralShareButton() {
        Log.d(TAG, "trackPressReferralShareButton()")
        for (tracker in trackers) tracker.trackPressReferralShareButton()
    }

    override fun trackDidEnterReferralDetailScreen() {
        Log.d(TAG, "trackDidEnterReferralDetailScreen()")
        for (tracker in trackers) tracker.trackDidEnterReferralDetailScreen()
    }

    /**
     * The status string must be non-null and is passed on as received. This class does not check
     * it against any set of known values.
     */
    override fun trackOnLocationStatusChanged(status: String) {
        Log.d(TAG, "trackOnLocationStatusChanged()")
        for (tracker in trackers) tracker.trackOnLocationStatusChanged(status)
    }

    /**
     * The four methods from here share one nullable bookingId. They differ only in which tracker
     * method receives it, and a null id is passed on as null.
     */
    override fun trackDidFinishWebPayPayment(bookingId: Int?) {
        Log.d(TAG, "trackDidFinishWebPayPayment()")
        for (tracker in trackers) tracker.trackDidFinishWebPayPayment(bookingId)
    }

    override fun trackDidNotFinishWebPayPayment(bookingId: Int?) {
        Log.d(TAG, "trackDidNotFinishWebPayPayment()")
        for (tracker in trackers) tracker.trackDidNotFinishWebPayPayment(bookingId)
    }

    override fun trackDidDismissWebPayPayment(bookingId: Int?) {
        Log.d(TAG, "trackDidDismissWebPayPayment()")
        for (tracker in trackers) tracker.trackDidDismissWebPayPayment(bookingId)
    }

    override fun trackDidNotFoundWebPayPayment(bookingId: Int?) {
        Log.d(TAG, "trackDidNotFoundWebPayPayment()")
        for (tracker in trackers) tracker.trackDidNotFoundWebPayPayment(bookingId)
    }

    override fun trackMercadoPagoFormValidationSuccess() {
        Log.d(TAG, "trackMercadoPagoFormValidationSuccess()")
        for (tracker in trackers) tracker.trackMercadoPagoFormValidationSuccess()
    }

    /**
     * The two strings go to every tracker exactly as received. No masking, trimming or other
     * change to them happens in this class.
     */
    override fun trackMercadoPagoFormValidationError(maskedCcNumber: String, maskedCcSecurityNumber: String) {
        Log.d(TAG, "trackMercadoPagoFormValidationError()")
        for (tracker in trackers) tracker.trackMercadoPagoFormValidationError(maskedCcNumber, maskedCcSecurityNumber)
    }

    override fun trackMercadoPagoTokenizationSuccess() {
        Log.d(TAG, "trackMercadoPagoTokenizationSuccess()")
        for (tracker in trackers) tracker.trackMercadoPagoTokenizationSuccess()
    }

    override fun trackMercadoPagoTokenizationError(errorMessage: String?) {
        Log.d(TAG, "trackMercadoPagoTokenizationError()")
        for (tracker in trackers) tracker.trackMercadoPagoTokenizationError(errorMessage)
    }

    override fun trackMercadoPagoGetDocTypesSuccess() {
        Log.d(TAG, "trackMercadoPagoGetDocTypesSuccess()")
        for (tracker in trackers) tracker.trackMercadoPagoGetDocTypesSuccess()
    }

    override fun trackMercadoPagoGetDocTypesError(errorMessage: String?) {
        Log.d(TAG, "trackMercadoPagoGetDocTypesError()")
        for (tracker in trackers) tracker.trackMercadoPagoGetDocTypesError(errorMessage)
    }

    override fun trackMercadoPagoGetIssuersSuccess() {
        Log.d(TAG, "trackMercadoPagoGetIssuersSuccess()")
        for (tracker in trackers) tracker.trackMercadoPagoGetIssuersSuccess()
    }

    /**
     * errorMessage must be non-null here, unlike the nullable errorMessage of the tokenization and
     * document-type error methods above. A caller holding a message that might be null has to
     * replace it before calling.
     */
    override fun trackMercadoPagoGetIssuersError(errorMessage: String) {
        Log.d(TAG, "trackMercadoPagoGetIssuersError()")
        for (tracker in trackers) tracker.trackMercadoPagoGetIssuersError(errorMessage)
    }

}
