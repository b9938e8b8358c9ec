/*
 * Turns user actions and screen visits into calls on one generic AnalyticsService. Each
 * BePrettyTracker override builds a Properties object from its arguments under fixed key strings.
 * It then passes that object to track or screen, together with a fixed event or screen name from
 * the companion object. Subclasses choose the concrete service type T and must assign
 * analyticsService before any tracking method runs. peopleSetUser sends identify with the user's
 * profile plus platform, version and app fields, and trackLogout pairs a Logout event with the
 * service's logout call.
 */
package io.braneren.bepretty_clientes.util.analytics.trackers

import android.content.Context
import android.content.pm.PackageManager
import io.braneren.bepretty_clientes.models.Service
import io.braneren.bepretty_clientes.models.User
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.util.analytics.Properties
import io.braneren.bepretty_clientes.util.analytics.services.AnalyticsService
import org.joda.time.DateTime

/**
 * T lets a subclass bind one specific AnalyticsService implementation while inheriting every event
 * mapping below. ctx is handed to each service call and is also used for the package lookup in
 * getVersionName.
 */
abstract class AbstractBePrettyAnalytics<T : AnalyticsService> constructor(val ctx: Context) : BePrettyTracker {
    private val TAG = "AbstractBePrettyTracker"

    /**
     * Declared lateinit, so reading it before a subclass assigns it throws
     * UninitializedPropertyAccessException. Every track, screen, identify and logout call in this
     * class therefore requires that assignment to have happened first.
     */
    lateinit var analyticsService: T

    companion object {

        @JvmStatic val kStartedApp = "Open App"
        @JvmStatic val kClosedApp = "Close App"
        @JvmStatic val kDidBecomeInactiveApp = "App Become Inactive"
        @JvmStatic val kDidBecomeActiveApp = "App Become Active"
        @JvmStatic val kDidTapLoginButton = "Tap Login Button"
        @JvmStatic val kDidRecoverPassword = "Recover Password"
        @JvmStatic val kDidTapSignupButton = "Tap Signup Button"
        @JvmStatic val kDidLogin = "Login"
        @JvmStatic val kDidLogout = "Logout"
        @JvmStatic val kDidSignup = "Signup"
        @JvmStatic val kDidAddToFavourites = "Add Venue to Favourites"
        @JvmStatic val kDidRemoveFromFavourites = "Remove Venue from Favourites"
        @JvmStatic val kDidSearchVenue = "Search Venue"
        @JvmStatic val kDidSearchService = "Search Service"
        @JvmStatic val kDidSelectCategory = "Select Category"
        @JvmStatic val kDidSelectVenue = "Select Venue"
        @JvmStatic val kDidSelectServicesSection = "Select Services Section"
        @JvmStatic val kDidSelectCommentsSection = "Select Comments Section"
        @JvmStatic val kDidSelectContactSection = "Select Contact Section"
        @JvmStatic val kDidSelectNeighborhood = "Select Neighborhood"
        /**
         * Sent by trackWriteComment with a Rating property, so the recorded name is "Rate Service"
         * even though the constant speaks of a comment.
         */
        @JvmStatic val kDidWriteComment = "Rate Service"
        @JvmStatic val kDidSelectService = "Select Service"
        @JvmStatic val kDidPickCalendar = "Pick Calendar"
        @JvmStatic val kDidPickProvider = "Pick Provider"
        @JvmStatic val kDidNavigateDate = "Navigate Date"
        @JvmStatic val kDidPickDate = "Pick Date"
        @JvmStatic val kDidCheckoutService = "Checkout Service"
        @JvmStatic val kDidSuccessfulBooking = "Successful Booking"
        @JvmStatic val kDidShareBooking = "Share Booking"
        @JvmStatic val kDidCancelBooking = "Cancel Booking"
        /**
         * Sent by trackBadRequestError, so request errors are recorded under the "Validation
         * Error" name.
         */
        @JvmStatic val kDidOccurredError = "Validation Error"
        @JvmStatic val kDidUserFirstBooking = "User First Booking"
        @JvmStatic val kDidSelectPaymentMethod = "Select Payment Method"
        @JvmStatic val kDidSelectCreditCard = "Select Credit Card"
        @JvmStatic val kDidSelectNewCreditCard = "Select New Credit Card"
        @JvmStatic val kDidTapConfirmBooking = "Tap Confirm Booking"

        /**
         * Used by trackPaymentRejected and trackPaymentFailed, which send the same service, venue
         * and error-message properties.
         */
        @JvmStatic val kPaymentRejected = "Booking Payment Rejected"
        @JvmStatic val kPaymentFailed = "Booking Payment Attempt Failed"
        @JvmStatic val kReceivedNotification = "Received Notification"
        @JvmStatic val kOpenedNotification = "Opened Notification"
        @JvmStatic val kSelectedCountry = "Select Country"
        @JvmStatic val kDidTapReferralShareButton = "Tap Referral Share Button"
        @JvmStatic val kLocationStatusChanged = "Location Status Changed"

        /**
         * Each of these four outcomes is sent with only a Booking Id property, whose value may be
         * null.
         */
        @JvmStatic val kDidFinishWebPayPayment = "WebPay Payment Finished"
        @JvmStatic val kDidNotFinishWebPayPayment = "WebPay Payment Not Finished"
        @JvmStatic val kDidDismissWebPayPayment = "WebPay Payment Dismissed"
        @JvmStatic val kDidNotFoundWebPayPayment = "WebPay Payment Not Found"

        /**
         * The success variants are tracked with no properties. The error variants carry an error
         * message, or the two masked card fields in the case of form validation.
         */
        @JvmStatic val kMercadoPagoFormValidationSuccess = "Mercado Pago Form Validation Success"
        @JvmStatic val kMercadoPagoFormValidationError = "Mercado Pago Form Validation Error"
        @JvmStatic val kMercadoPagoTokenizationSuccess = "Mercado Pago Tokenization Success"
        @JvmStatic val kMercadoPagoTokenizationError = "Mercado Pago Tokenization Error"
        @JvmStatic val kMercadoPagoGetDocTypesSuccess = "Mercado Pago Get DocTypes Success"
        @JvmStatic val kMercadoPagoGetDocTypesError = "Mercado Pago Get DocTypes Error"
        @JvmStatic val kMercadoPagoGetIssuersSuccess = "Mercado Pago Get Issuers Success"
        @JvmStatic val kMercadoPagoGetIssuersError = "Mercado Pago Get Issuers Error"

//        Screen names
        @JvmStatic val kScreenLogin = "Screen Login"
        /**
         * Every kScreen constant is passed to analyticsService.screen, never to track.
         */
        @JvmStatic val kScreenHome = "Screen Home"
        @JvmStatic val kScreenTimeline = "Screen Timeline"
        @JvmStatic val kScreenUserBookings = "Screen UserBookings"
        @JvmStatic val kScreenUserProfile = "Screen UserProfile"
        @JvmStatic val kScreenFavourites = "Screen Favourites"
        @JvmStatic val kScreenBookingInfo = "Screen Booking Info"
        @JvmStatic val kScreenMapView = "Screen Map View"
        @JvmStatic val kScreenSearch = "Screen Search"
        @JvmStatic val kScreenVenueDetails = "Screen Venue Details"
        @JvmStatic val kScreenBookingService = "Screen Booking Service"
        @JvmStatic val kScreenBookingCheckout = "Screen Booking Checkout"
        @JvmStatic val kScreenReferralDetails = "Screen Referral Details"

//        Keys
        @JvmStatic val kKeyApp = "app"
        /**
         * Sent only by peopleSetUser, which puts the country lowercased or "" under this key.
         */
        @JvmStatic val kKeyBePrettyCountry = "beprettyCountry"
        @JvmStatic val kKeyMethod = "Method"
        @JvmStatic val kKeyEmail = "Email"
        @JvmStatic val kKeyCategoryName = "Category Name"
        @JvmStatic val kKeyCategoryId = "Category Id"
        @JvmStatic val kKeyVenueName = "Venue Name"
        @JvmStatic val kKeyVenueId = "Venue Id"
        @JvmStatic val kKeyServiceName = "Service Name"
        @JvmStatic val kKeyServiceCategoryName = "Service Category Name"
        @JvmStatic val kKeyServiceCategoryId = "Service Category Id"
        @JvmStatic val kKeyServiceId = "Service Id"
        @JvmStatic val kKeyNeighborhoodName = "Neighborhood Name"
        @JvmStatic val kKeyBookingId = "Booking Id"
        @JvmStatic val kKeyProviderId = "Provider Id"
        /**
         * The key string is "Search Text" although the constant names a query. kSearchText below
         * holds the same string.
         */
        @JvmStatic val kKeySearchQuery = "Search Text"
        @JvmStatic val kKeyDate = "Date"
        @JvmStatic val kKeySocialNetwork = "Social Network"
        /**
         * Rating values reach this key as strings, because trackWriteComment takes rating as a
         * String.
         */
        @JvmStatic val kKeyRating = "Rating"
        @JvmStatic val kKeyErrorCode = "Error Code"
        @JvmStatic val kKeyErrorMessage = "Error Message"
        @JvmStatic val kKeyFinalPrice = "Final Price"
        @JvmStatic val kKeyOriginalPrice = "Original Price"
        /**
         * kKeyOrigin is a key, and its value in peopleSetUser is kKeyAndroidApp. Despite its
         * prefix, kKeyAndroidApp is sent as a value, not as a key.
         */
        @JvmStatic val kKeyOrigin = "origin"
        @JvmStatic val kKeyAndroidApp = "Android"
        /**
         * Paired in peopleSetUser with the result of getVersionName, which may be "" when the
         * package lookup fails.
         */
        @JvmStatic val kKeyVersion = "version"
        @JvmStatic val kKeyPaymentMethod = "Payment Method"
        @JvmStatic val kKeyCountryCode = "Country Code"
        /**
         * Used only by trackMercadoPagoFormValidationError, which stores whatever strings it is
         * given under these keys.
         */
        @JvmStatic val kKeyMaskedCcNumber = "Masked Credit Card Number"
        @JvmStatic val kKeyMaskedCcSecurityNumber = "Masked Credit Card Security Number"
        
        /**
         * These are property keys like the kKey constants, despite lacking the prefix. Both
         * notification methods send them.
         */
        @JvmStatic val kNotificationId = "Notification Id"
        @JvmStatic val kNotificationType = "Notification Type"
        //      Values
        @JvmStatic val kValueEmail = "Email"
        @JvmStatic val kValueFacebook = "Facebook"
        @JvmStatic val kValueTwitter = "Twitter"
        /**
         * Lowercase keys used only inside the identify call of peopleSetUser, unlike the
         * capitalised kKeyEmail used in track properties.
         */
        @JvmStatic val kFirstName = "firstName"
        @JvmStatic val kLastName = "lastName"
        @JvmStatic val kEmail = "email"
        @JvmStatic val kPhone = "phone"

        //      General Values
        @JvmStatic val kAppName = "BePretty Android"

        /**
         * The first three are screen names passed to screen. kTapSearchServicesPrettyCredits is an
         * event name sent with track.
         */
        @JvmStatic val kScreenPrettyCredits = "Screen Pretty Credits"
        @JvmStatic val kScreenUserInfo = "Screen User Info"
        @JvmStatic val kScreenPrettyCreditsDetail = "Screen Pretty Credits Detail"
        @JvmStatic val kTapSearchServicesPrettyCredits = "Tap Search Services For Pretty Credits"


        /** KEYS*/
        @JvmStatic val kSearchText = "Search Text"
        /**
         * These hold the same strings as kKeySearchQuery, kKeyServiceId, kKeyServiceName,
         * kKeyVenueId and kKeyVenueName. As a result, coupon and recommended-service events use
         * the same property keys as the other events.
         */
        @JvmStatic val kServiceId = "Service Id"
        @JvmStatic val kServiceName = "Service Name"
        @JvmStatic val kVenueId = "Venue Id"
        @JvmStatic val kVenueName = "Venue Name"

        /** TRACKING */
        @JvmStatic val kSearchCoupon = "Search Coupon"
        @JvmStatic val kSelectRecommendedService = "Select Recommended Service"

        /** KEYS*/
        @JvmStatic val kLocationStatus = "Location Status"
    }

    override fun trackAppBecomeActive(country: String?) {
        analyticsService.track(ctx, kDidBecomeActiveApp)
    }

    override fun trackAppBecomeInactive(country: String?) {
        analyticsService.track(ctx, kDidBecomeInactiveApp)
    }

    override fun trackDidEnterHomeScreen() {
        analyticsService.screen(ctx, kScreenHome)
    }

    override fun trackDidEnterTimelineScreen() {
        analyticsService.screen(ctx, kScreenTimeline)
    }

    /**
     * Sends identify with user.id.toString() as the identity and a profile of eight fields, and
     * returns without any service call when user is null. Null name, email, phone and country each
     * become "", so every key is present. The country is lowercased in the default locale, e.g.
     * "AR" becomes "ar".
     */
    override fun peopleSetUser(user: User?, country: String?) {
        user ?: return
        analyticsService.identify(ctx, user.id.toString(), Properties().putValue(kFirstName, user.first_name
                ?: "")
                .putValue(kLastName, user.last_name ?: "")
                .putValue(kEmail, user.email ?: "")
                .putValue(kPhone, user.phone ?: "")
                .putValue(kKeyOrigin, kKeyAndroidApp)
                .putValue(kKeyBePrettyCountry, country?.toLowerCase() ?: "")
                .putValue(kKeyVersion, getVersionName(ctx))
                .putValue(kKeyApp, kAppName))
    }

    /**
     * The Logout event is tracked before analyticsService.logout runs. So if logout clears the
     * identity set by peopleSetUser, the event still goes out under that identity.
     */
    override fun trackLogout(country: String?) {
        analyticsService.track(ctx, kDidLogout)
        analyticsService.logout(ctx)
    }

    override fun trackDidEnterLoginScreen(country: String?) {
        analyticsService.screen(ctx, kScreenLogin)
    }

    /**
     * method is stored as given and may be null. trackLogin fills the same Method key.
     */
    override fun trackTapLoginButton(country: String?, method: String?) {
        val props = Properties()
        props.putValue(kKeyMethod, method)

        analyticsService.track(ctx, kDidTapLoginButton, props)
    }

    override fun trackTapSignupButton(country: String?) {
        analyticsService.track(ctx, kDidTapSignupButton)
    }

    /**
     * Signup is always recorded with Method set to kValueEmail. Only the email comes from the
     * caller.
     */
    override fun trackSignup(email: String?) {
        val props = Properties()
        props.putValue(kKeyMethod, kValueEmail)
        props.putValue(kKeyEmail, email)

        analyticsService.track(ctx, kDidSignup, props)
    }

    override fun trackRecoverPassword(country: String?, email: String?) {
        val props = Properties()
        props.putValue(kKeyEmail, email)

        analyticsService.track(ctx, kDidRecoverPassword, props)
    }

    override fun trackLogin(country: String?, method: String?, email: String?) {
        val props = Properties()
        props.putValue(kKeyMethod, method)
        props.putValue(kKeyEmail, email)

        analyticsService.track(ctx, kDidLogin, props)
    }

    override fun trackCategorySelected(country: String?, categoryId: Int, categoryName: String?) {
        val props = Properties()
        props.putValue(kKeyCategoryId, categoryId)
        props.putValue(kKeyCategoryName, categoryName)

        analyticsService.track(ctx, kDidSelectCategory, props)
    }

    override fun trackDidEnterSearchScreen() {
        analyticsService.screen(ctx, kScreenSearch)
    }

    /**
     * Although it takes a category, this sends the Search Venue event, pairing the category id and
     * name with the typed query under "Search Text".
     */
    override fun trackSearch(country: String?, categoryId: Int, categoryName: String?, query: String?) {
        val props = Properties()
        props.putValue(kKeyCategoryId, categoryId)
        props.putValue(kKeyCategoryName, categoryName)
        props.putValue(kKeySearchQuery, query)

        analyticsService.track(ctx, kDidSearchVenue, props)
    }

    /**
     * Searches inside one venue, so the venue id and name, not a category, scope the query.
     */
    override fun trackSearchService(venueID: Int, venueName: String?, query: String?) {
        val props = Properties()
        props.putValue(kKeyVenueId, venueID)
        props.putValue(kKeyVenueName, venueName)
        props.putValue(kKeySearchQuery, query)

        analyticsService.track(ctx, kDidSearchService, props)
    }

    /**
     * Opening the map is recorded as a screen view that carries the category, not as a tracked
     * event.
     */
    override fun trackMapOpened(categoryId: Int, categoryName: String?) {
        val props = Properties()
        props.putValue(kKeyCategoryId, categoryId)
        props.putValue(kKeyCategoryName, categoryName)

        analyticsService.screen(ctx, kScreenMapView, props)
    }

    override fun trackVenueSelected(country: String?, venueID: Int, venueName: String?) {
        val props = Properties()
        props.putValue(kKeyVenueId, venueID)
        props.putValue(kKeyVenueName, venueName)

        analyticsService.track(ctx, kDidSelectVenue, props)
    }

    /**
     * trackVenueSelected sends an event, whereas this records the venue details screen with the
     * same id and name properties.
     */
    override fun trackDidEnterVenueDetailScreen(venueID: Int, venueName: String?) {
        val props = Properties()
        props.putValue(kKeyVenueId, venueID)
        props.putValue(kKeyVenueName, venueName)

        analyticsService.screen(ctx, kScreenVenueDetails, props)
    }

    /**
     * The services, comments and contact section methods share the venue id and name property
     * layout and differ only in event name.
     */
    override fun trackServiceSection(venueID: Int, venueName: String?) {
        val props = Properties()
        props.putValue(kKeyVenueId, venueID)
        props.putValue(kKeyVenueName, venueName)

        analyticsService.track(ctx, kDidSelectServicesSection, props)
    }

    override fun trackCommentsSection(venueID: Int, venueName: String?) {
        val props = Properties()
        props.putValue(kKeyVenueId, venueID)
        props.putValue(kKeyVenueName, venueName)

        analyticsService.track(ctx, kDidSelectCommentsSection, props)
    }

    override fun trackContactSection(venueID: Int, venueName: String?) {
        val props = Properties()
        props.putValue(kKeyVenueId, venueID)
        props.putValue(kKeyVenueName, venueName)

        analyticsService.track(ctx, kDidSelectContactSection, props)
    }

    /**
     * rating arrives as a String and is sent unchanged under Rating, next to the venue id and
     * name.
     */
    override fun trackWriteComment(country: String?, venueID: Int, venueName: String?, rating: String?) {
        val props = Properties()
        props.putValue(kKeyVenueId, venueID)
        props.putValue(kKeyVenueName, venueName)
        props.putValue(kKeyRating, rating)

        analyticsService.track(ctx, kDidWriteComment, props)
    }

    override fun trackServiceSelected(country: String?, serviceID: Int, serviceName: String?) {
        val props = Properties()
        props.putValue(kKeyServiceId, serviceID)
        props.putValue(kKeyServiceName, serviceName)

        analyticsService.track(ctx, kDidSelectService, props)
    }

    /**
     * Only the neighborhood name is sent; there is no id key for neighborhoods.
     */
    override fun trackNeighborhoodSelected(country: String?, neighborhoodName: String?) {
        val props = Properties()
        props.putValue(kKeyNeighborhoodName, neighborhoodName)

        analyticsService.track(ctx, kDidSelectNeighborhood, props)
    }

    override fun trackDidEnterBookingServiceScreen(country: String?, serviceID: Int, serviceName: String?) {
        val props = Properties()
        props.putValue(kKeyServiceId, serviceID)
        props.putValue(kKeyServiceName, serviceName)

        analyticsService.screen(ctx, kScreenBookingService, props)
    }

    override fun trackPickCalendar(country: String?, serviceID: Int, serviceName: String?) {
        val props = Properties()
        props.putValue(kKeyServiceId, serviceID)
        props.putValue(kKeyServiceName, serviceName)

        analyticsService.track(ctx, kDidPickCalendar, props)
    }

    override fun trackCheckoutService(country: String?, serviceID: Int, serviceName: String?) {
        val props = Properties()
        props.putValue(kKeyServiceId, serviceID)
        props.putValue(kKeyServiceName, serviceName)

        analyticsService.track(ctx, kDidCheckoutService, props)
    }

    /**
     * trackTapConfirmBooking sends the same five properties, so the selection and confirm events
     * can be matched on venue, service and payment method.
     */
    override fun trackSelectPaymentMethod(country: String?, venueID: Int, venueName: String?, serviceID: Int, serviceName: String?, paymentMethod: String?) {
        val props = Properties()
        props.putValue(kKeyVenueId, venueID)
        props.putValue(kKeyVenueName, venueName)
        props.putValue(kKeyServiceId, serviceID)
        props.putValue(kKeyServiceName, serviceName)
        props.putValue(kKeyPaymentMethod, paymentMethod)

        analyticsService.track(ctx, kDidSelectPaymentMethod, props)
    }

    override fun trackSelectNewCreditCard(country: String?) {
        analyticsService.track(ctx, kDidSelectNewCreditCard)
    }

    override fun trackSelectCreditCard(country: String?) {
        analyticsService.track(ctx, kDidSelectCreditCard)
    }

    override fun trackTapConfirmBooking(country: String?, venueID: Int, venueName: String?, serviceID: Int, serviceName: String?, paymentMethod: String?) {
        val props = Properties()
        props.putValue(kKeyVenueId, venueID)
        props.putValue(kKeyVenueName, venueName)
        props.putValue(kKeyServiceId, serviceID)
        props.putValue(kKeyServiceName, serviceName)
        props.putValue(kKeyPaymentMethod, paymentMethod)

        analyticsService.track(ctx, kDidTapConfirmBooking, props)
    }

    /**
     * The fullest booking event. Besides venue and service, it records both prices as Doubles, and
     * the service's category under the Service Category keys. Those keys are distinct from the
     * Category keys used by search and category selection.
     */
    override fun trackSuccessfulBooking(country: String?, venueID: Int, venueName: String?, serviceID: Int, serviceName: String?, finalPrice: Double, originalPrice: Double, categoryName: String?, categoryId: Int, paymentMethod: String?) {
        val props = Properties()
        props.putValue(kKeyVenueId, venueID)
        props.putValue(kKeyVenueName, venueName)
        props.putValue(kKeyServiceId, serviceID)
        props.putValue(kKeyServiceName, serviceName)
        props.putValue(kKeyFinalPrice, finalPrice)
        props.putValue(kKeyOriginalPrice, originalPrice)
        props.putValue(kKeyServiceCategoryName, categoryName)
        props.putValue(kKeyServiceCategoryId, categoryId)
        props.putValue(kKeyPaymentMethod, paymentMethod)

        analyticsService.track(ctx, kDidSuccessfulBooking, props)
    }

    /**
     * Sends the same nine property keys as trackSuccessfulBooking under the first-booking event
     * name. Here categoryId is a Double, so the Service Category Id value is sent as a Double.
     */
    override fun trackUserFirstBooking(country: String?, venueID: Int, venueName: String?, serviceID: Int, serviceName: String?, finalPrice: Double, originalPrice: Double, categoryName: String?, categoryId: Double, paymentMethod: String?) {
        val props = Properties()
        props.putValue(kKeyVenueId, venueID)
        props.putValue(kKeyVenueName, venueName)
        props.putValue(kKeyServiceId, serviceID)
        props.putValue(kKeyServiceName, serviceName)
        props.putValue(kKeyFinalPrice, finalPrice)
        props.putValue(kKeyOriginalPrice, originalPrice)
        props.putValue(kKeyServiceCategoryName, categoryName)
        props.putValue(kKeyServiceCategoryId, categoryId)
        props.putValue(kKeyPaymentMethod, paymentMethod)

        analyticsService.track(ctx, kDidUserFirstBooking, props)
    }

    override fun trackPickProvider(country: String?, providerId: Double, venueId: Double, venueName: String?) {
        // Maps providerId to the Provider Id value. A positive id becomes its Double.toString,
        // e.g. 12.0 gives "12.0". Exactly -1.0 gives "Sin Preferencia". Zero, NaN and every other
        // negative value fall to "Sin profesional".
        val id = when {
            providerId > 0 -> providerId.toString()
            providerId == -1.0 -> "Sin Preferencia"
            else -> "Sin profesional"
        }
        val props = Properties()
        props.putValue(kKeyProviderId, id)
        // venueId is a Double here, so this Venue Id value is sent as a Double rather than the Int
        // used by the venue methods.
        props.putValue(kKeyVenueId, venueId)
        props.putValue(kKeyVenueName, venueName)

        analyticsService.track(ctx, kDidPickProvider, props)
    }

    override fun trackNavigateDate(country: String?, date: DateTime, providerId: Double, venueId: Double, venueName: String?) {
        // The same three-way mapping as trackPickProvider: positive ids become their Double
        // string, -1.0 gives "Sin preferencia", and anything else gives "Sin profesional".
        val id = when {
            providerId > 0 -> providerId.toString()
            providerId == -1.0 -> "Sin preferencia"
            else -> "Sin profesional"
        }
        // Passing false keeps only the day-month-year part, so dates navigated within one day
        // produce the same Date value.
        val dateString = dateFormatBuilder(date, false)
        val props = Properties()
        props.putValue(kKeyDate, dateString)
        props.putValue(kKeyProviderId, id)
        props.putValue(kKeyVenueId, venueId)
        props.putValue(kKeyVenueName, venueName)

        analyticsService.track(ctx, kDidNavigateDate, props)
    }

    override fun trackPickDate(country: String?, serviceID: Int, serviceName: String?, date: DateTime) {
        // Passing true appends the hour and minute to the day-month-year part, so two picks on the
        // same day at different times send different Date values.
        val dateString = dateFormatBuilder(date, true)
        val props = Properties()
        props.putValue(kKeyServiceId, serviceID)
        props.putValue(kKeyDate, dateString)
        props.putValue(kKeyServiceName, serviceName)

        analyticsService.track(ctx, kDidPickDate, props)
    }

    override fun trackDidEnterBookingCheckoutScreen(serviceID: Int, serviceName: String?) {
        val props = Properties()
        props.putValue(kKeyServiceId, serviceID)
        props.putValue(kKeyServiceName, serviceName)

        analyticsService.screen(ctx, kScreenBookingCheckout, props)
    }

    override fun trackDidEnterFavouritesScreen() {
        analyticsService.screen(ctx, kScreenFavourites)
    }

    override fun trackDidEnterUserBookingsScreen() {
        analyticsService.screen(ctx, kScreenUserBookings)
    }

    /**
     * bookingID is an Int here, while trackCancelBooking takes it as a String. Booking Id can
     * therefore reach the service as either type.
     */
    override fun trackDidEnterBookingInfoScreen(bookingID: Int) {
        val props = Properties()
        props.putValue(kKeyBookingId, bookingID)

        analyticsService.screen(ctx, kScreenBookingInfo, props)
    }

    override fun trackCancelBooking(bookingID: String?) {
        val props = Properties()
        props.putValue(kKeyBookingId, bookingID)

        analyticsService.track(ctx, kDidCancelBooking, props)
    }

    /**
     * socialNetwork is sent as given. The method does not map it to the kValue constants.
     */
    override fun trackShareBooking(country: String?, socialNetwork: String?) {
        val props = Properties()
        props.putValue(kKeySocialNetwork, socialNetwork)

        analyticsService.track(ctx, kDidShareBooking, props)
    }

    override fun trackAddVenueToFavourites(country: String?, venueUrl: String) {
        // Trailing empty segments are dropped, so the last path segment is the venue id
        val segments = venueUrl.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val props = Properties()
        // For "venues/42/", the split gives "venues", "42" and "", and trimming leaves "42", which
        // is sent as a String. An empty or all-slash URL leaves no segments, so the index becomes
        // -1 and the lookup throws.
        props.putValue(kKeyVenueId, segments[segments.size - 1])

        analyticsService.track(ctx, kDidAddToFavourites, props)
    }

    /**
     * Removal takes the id directly as a String instead of parsing a URL, unlike
     * trackAddVenueToFavourites.
     */
    override fun trackRemoveFromFavourites(country: String?, venueID: String?) {
        val props = Properties()
        props.putValue(kKeyVenueId, venueID)

        analyticsService.track(ctx, kDidRemoveFromFavourites, props)
    }

    /**
     * Both fields may be null and are passed through unchanged under the error code and message
     * keys.
     */
    override fun trackBadRequestError(country: String?, errorCode: String?, errorMessage: String?) {
        val props = Properties()
        props.putValue(kKeyErrorCode, errorCode)
        props.putValue(kKeyErrorMessage, errorMessage)

        analyticsService.track(ctx, kDidOccurredError, props)
    }

    override fun trackDidEnterUserProfileScreen(country: String?) {
        analyticsService.screen(ctx, kScreenUserProfile)
    }

    /**
     * service and venue are non-null parameters because their id and name are read directly;
     * errorMsg alone may be null.
     */
    override fun trackPaymentRejected(service: Service, venue: Venue, errorMsg: String?) {
        val props = Properties()
        props.putValue(kKeyServiceId, service.id)
                .putValue(kKeyServiceName, service.name)
                .putValue(kKeyVenueId, venue.id)
                .putValue(kKeyVenueName, venue.name)
                .putValue(kKeyErrorMessage, errorMsg)

        analyticsService.track(ctx, kPaymentRejected, props)
    }

    /**
     * Built from the same service, venue and error-message fields as trackPaymentRejected, but
     * sent under the payment-failed event name.
     */
    override fun trackPaymentFailed(service: Service, venue: Venue, errorMsg: String?) {
        val props = Properties()
        props.putValue(kKeyServiceId, service.id)
                .putValue(kKeyServiceName, service.name)
                .putValue(kKeyVenueId, venue.id)
                .putValue(kKeyVenueName, venue.name)
                .putValue(kKeyErrorMessage, errorMsg)
                .putValue(kKeyErrorMessage, errorMsg)

        analyticsService.track(ctx, kPaymentFailed, props)
    }

    /**
     * Opening and closing the app are tracked with no properties.
     */
    override fun trackOpenApp() {
        analyticsService.track(ctx, kStartedApp)
    }

    override fun trackCloseApp() {
        analyticsService.track(ctx, kClosedApp)
    }

    /**
     * Both arguments are non-null Strings, so each notification event always carries an id and a
     * type.
     */
    override fun trackReceivedNotification(notificationId: String, notificationType: String) {
        val props = Properties()
        props.putValue(kNotificationId, notificationId)
        props.putValue(kNotificationType, notificationType)

        analyticsService.track(ctx, kReceivedNotification, props)
    }

    override fun trackOpenedNotification(notificationId: String, notificationType: String) {
        val props = Properties()
        props.putValue(kNotificationId, notificationId)
        props.putValue(kNotificationType, notificationType)

        analyticsService.track(ctx, kOpenedNotification, props)
    }

    /**
     * The code is sent as given under "Country Code"; no case change is applied, unlike the
     * country in peopleSetUser.
     */
    override fun trackSelectCountry(countryCode: String) {
        val props = Properties()
        props.putValue(kKeyCountryCode, countryCode)

        analyticsService.track(ctx, kSelectedCountry, props)
    }

    override fun trackDidEnterPrettyCreditsScreen() {
        analyticsService.screen(ctx, kScreenPrettyCredits)
    }

    override fun trackDidUserProfileInfoScreen() {
        analyticsService.screen(ctx, kScreenUserInfo)
    }

    override fun trackDidEnterPrettyCreditDetailScreen() {
        analyticsService.screen(ctx, kScreenPrettyCreditsDetail)
    }

    override fun trackPressSearchServicesForPrettyCredit() {
        analyticsService.track(ctx, kTapSearchServicesPrettyCredits)
    }

    /**
     * Every input is nullable. With a null service or venue, the ?. operator passes null as that
     * object's id and name values.
     */
    override fun trackSearchCoupon(coupon: String?, service: Service?, venue: Venue?) {
        val props = Properties()
        props.putValue(kSearchText, coupon)
                .putValue(kServiceId, service?.id)
                .putValue(kServiceName, service?.name)
                .putValue(kVenueId, venue?.id)
                .putValue(kVenueName, venue?.name)

        analyticsService.track(ctx, kSearchCoupon, props)
    }

    /**
     * A null service passes null for both the id and the name under the shared Service keys.
     */
    override fun trackSelectedRecommendedService(service: Service?) {
        val props = Properties()
        props.putValue(kServiceId, service?.id)
                .putValue(kServiceName, service?.name)

        analyticsService.track(ctx, kSelectRecommendedService, props)
    }

    override fun trackPressKeepBooking() {
        // The event name is a literal string rather than a companion constant, so renaming it must
        // happen here.
        analyticsService.track(ctx, "Tap Keep Booking")
    }

    override fun trackPressReferralShareButton() {
        analyticsService.track(ctx, kDidTapReferralShareButton)
    }

    override fun trackDidEnterReferralDetailScreen() {
        analyticsService.screen(ctx, kScreenReferralDetails)
    }

    override fun trackOnLocationStatusChanged(status: String) {
        // status is sent unchanged under "Location Status", with the properties built inline.
        analyticsService.track(ctx, kLocationStatusChanged, Properties().putValue(kLocationStatus, status))
    }

    /**
     * This and the three following methods take a nullable bookingId and pass it unchanged, null
     * included, as the Booking Id value.
     */
    override fun trackDidFinishWebPayPayment(bookingId: Int?) {
        val props = Properties()
        props.putValue(kKeyBookingId, bookingId)
        analyticsService.track(ctx, kDidFinishWebPayPayment, props)
    }

    override fun trackDidNotFinishWebPayPayment(bookingId: Int?) {
        val props = Properties()
        props.putValue(kKeyBookingId, bookingId)
        analyticsService.track(ctx, kDidNotFinishWebPayPayment, props)
    }

    override fun trackDidDismissWebPayPayment(bookingId: Int?) {
        val props = Properties()
        props.putValue(kKeyBookingId, bookingId)
        analyticsService.track(ctx, kDidDismissWebPayPayment, props)
    }

    override fun trackDidNotFoundWebPayPayment(bookingId: Int?) {
        val props = Properties()
        props.putValue(kKeyBookingId, bookingId)
        analyticsService.track(ctx, kDidNotFoundWebPayPayment, props)
    }

    override fun trackMercadoPagoFormValidationSuccess() {
        analyticsService.track(ctx, kMercadoPagoFormValidationSuccess)
    }

    /**
     * Both card strings are stored exactly as received, under the two masked-card keys.
     */
    override fun trackMercadoPagoFormValidationError(maskedCcNumber: String, maskedCcSecurityNumber: String) {
        val props = Properties()
        props.putValue(kKeyMaskedCcNumber, maskedCcNumber)
        props.putValue(kKeyMaskedCcSecurityNumber, maskedCcSecurityNumber)
        analyticsService.track(ctx, kMercadoPagoFormValidationError, props)
    }

    override fun trackMercadoPagoTokenizationSuccess() {
        analyticsService.track(ctx, kMercadoPagoTokenizationSuccess)
    }

    /**
     * This and the other error variants send only the error message, which may be null.
     */
    override fun trackMercadoPagoTokenizationError(errorMessage: String?) {
        val props = Properties()
        props.putValue(kKeyErrorMessage, errorMessage)
        analyticsService.track(ctx, kMercadoPagoTokenizationError, props)
    }

    override fun trackMercadoPagoGetDocTypesSuccess() {
        analyticsService.track(ctx, kMercadoPagoGetDocTypesSuccess)
    }

    override fun trackMercadoPagoGetDocTypesError(errorMessage: String?) {
        val props = Properties()
        props.putValue(kKeyErrorMessage, errorMessage)
        analyticsService.track(ctx, kMercadoPagoGetDocTypesError, props)
    }

    override fun trackMercadoPagoGetIssuersSuccess() {
        analyticsService.track(ctx, kMercadoPagoGetIssuersSuccess)
    }

    override fun trackMercadoPagoGetIssuersError(errorMessage: String?) {
        val props = Properties()
        props.putValue(kKeyErrorMessage, errorMessage)
        analyticsService.track(ctx, kMercadoPagoGetIssuersError, props)
    }

    /**
     * The package's versionName. If the package lookup throws NameNotFoundException, it prints the
     * stack trace and returns "".
     */
    @Suppress("DEPRECATION")
    protected fun getVersionName(context: Context): String {
        var version = ""
        try {
            // Flag 0 requests no optional package details; only versionName is read from the
            // result.
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            version = info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return version
    }

    /**
     * Builds the string from Joda-Time fields without zero padding. Day 5 of month 3 gives "5-3-"
     * followed by the year, and with includeTime a time of 9:07 appends "T9:7". Because the day
     * comes first, these strings do not sort in chronological order.
     */
    private fun dateFormatBuilder(date: DateTime, includeTime: Boolean): String {
        val dateString = "${date.dayOfMonth}-${date.monthOfYear}-${date.year}"
        // The time form is always built, and includeTime only chooses which of the two strings is
        // returned.
        val dateTimeString = "$dateString" + "T" + "${date.hourOfDay}:${date.minuteOfHour}"
        return if (includeTime) dateTimeString else dateString
    }
}
