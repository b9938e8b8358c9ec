/*
 * Declares one void method per event the app reports, so callers get nothing back, and each
 * implementation picks the event name and properties it sends to its service. Arguments are plain
 * values, Joda dates and models such as Service and Venue. Many methods take the country code the
 * caller read from storage, as MainActivity does with Libcomun.getStoredCountryCode. Screen-entry
 * events take the ids and names of what is on screen. The booking events repeat the venue, the
 * service and the payment method in each call rather than relying on earlier events.
 */
package io.braneren.bepretty_clientes.util.analytics.trackers;

import org.joda.time.DateTime;

import io.braneren.bepretty_clientes.models.Service;
import io.braneren.bepretty_clientes.models.User;
import io.braneren.bepretty_clientes.models.Venue;

/**
 * Everything the app reports to its analytics services; each tracker maps these calls onto one
 * service.
 */
public interface BePrettyTracker {

    void trackAppBecomeActive(String country);

    void trackAppBecomeInactive(String country);

    void trackDidEnterHomeScreen();

    void trackDidEnterTimelineScreen();

    /**
     * Identifies the user to the services: MainActivity.onLoggedIn calls it right after saving the
     * user, and BePrettyAnalytics.trackUser calls it for whatever user is found in storage.
     */
    void peopleSetUser(User user, String country);

    void trackLogout(String country);

    /**
     * The login screen calls this from its onCreate, so it fires once each time that screen is
     * created.
     */
    void trackDidEnterLoginScreen(String country);

    /**
     * The login screen passes AbstractBePrettyAnalytics.kValueEmail as the method when its button
     * is tapped, before any request goes out, so failed attempts are counted too.
     */
    void trackTapLoginButton(String country, String method);

    void trackTapSignupButton(String country);

    void trackSignup(String email);

    void trackRecoverPassword(String country, String email);

    /**
     * Reported only after the server accepts the login, with the same method value as the tap and
     * the email of the user the server returned.
     */
    void trackLogin(String country, String method, String email);

    void trackCategorySelected(String country, int categoryId, String categoryName);

    void trackDidEnterSearchScreen();

    void trackSearch(String country, int categoryId, String categoryName, String query);

    void trackSearchService(int venueID, String venueName, String query);

    void trackMapOpened(int categoryId, String categoryName);

    void trackVenueSelected(String country, int venueID, String venueName);

    void trackDidEnterVenueDetailScreen(int venueID, String venueName);

    void trackServiceSection(int venueID, String venueName);

    void trackCommentsSection(int venueID, String venueName);

    void trackContactSection(int venueID, String venueName);

    void trackWriteComment(String country, int venueID, String venueName, String rating);

    void trackServiceSelected(String country, int serviceID, String serviceName);

    void trackNeighborhoodSelected(String country, String neighborhoodName);

    void trackDidEnterBookingServiceScreen(String country, int serviceID, String serviceName);

    void trackPickCalendar(String country, int serviceID, String serviceName);

    void trackCheckoutService(String country, int serviceID, String serviceName);

    void trackSelectPaymentMethod(String country, int venueID, String venueName, int serviceID, String serviceName, String paymentMethod);

    void trackSelectNewCreditCard(String country);

    void trackSelectCreditCard(String country);

    void trackTapConfirmBooking(String country, int venueID, String venueName, int serviceID, String serviceName, String paymentMethod);

    void trackSuccessfulBooking(String country, int venueID, String venueName, int serviceID, String serviceName, double finalPrice, double originalPrice, String categoryName, int categoryId, String paymentMethod);

    void trackUserFirstBooking(String country, int venueID, String venueName, int serviceID, String serviceName, double finalPrice, double originalPrice, String categoryName, double categoryId, String paymentMethod);

    /**
     * Provider and venue ids arrive as doubles here and in trackNavigateDate, unlike the int ids
     * used elsewhere.
     */
    void trackPickProvider(String country, double providerId, double venueId, String venueName);

    void trackNavigateDate(String country, DateTime date, double providerId, double venueId, String venueName);

    void trackPickDate(String country, int serviceID, String serviceName, DateTime date);

    void trackDidEnterBookingCheckoutScreen(int serviceID, String serviceName);

    void trackDidEnterFavouritesScreen();

    void trackDidEnterUserBookingsScreen();

    /**
     * Takes the booking id as an int, while trackCancelBooking takes it as a String.
     */
    void trackDidEnterBookingInfoScreen(int bookingID);

    void trackCancelBooking(String bookingID);

    void trackShareBooking(String country, String socialNetwork);

    void trackAddVenueToFavourites(String country, String venueUrl);

    void trackRemoveFromFavourites(String country, String venueID);

    void trackBadRequestError(String country, String errorCode, String errorMessage);

    void trackDidEnterUserProfileScreen(String country);

    void trackPaymentRejected(Service service, Venue venue, String errorMsg);

    void trackPaymentFailed(Service service, Venue venue, String errorMsg);

    /**
     * Unlike trackAppBecomeActive and trackAppBecomeInactive, the open and close events take no
     * country.
     */
    void trackOpenApp();

    void trackCloseApp();

    void trackReceivedNotification(String notificationId, String notificationType);

    void trackOpenedNotification(String notificationId, String notificationType);

    void trackSelectCountry(String countryCode);

    void trackDidEnterPrettyCreditsScreen();

    void trackDidUserProfileInfoScreen();

    void trackDidEnterPrettyCreditDetailScreen();

    void trackPressSearchServicesForPrettyCredit();

    void trackSearchCoupon(String coupon, Service service, Venue venue);

    void trackSelectedRecommendedService(Service service);

    void trackPressKeepBooking();

    void trackPressReferralShareButton();

    void trackDidEnterReferralDetailScreen();

    void trackOnLocationStatusChanged(String status);

    /**
     * This method and the next three take a boxed Integer, so a caller can pass a null booking id.
     */
    void trackDidFinishWebPayPayment(Integer bookingId);

    void trackDidNotFinishWebPayPayment(Integer bookingId);

    void trackDidDismissWebPayPayment(Integer bookingId);

    void trackDidNotFoundWebPayPayment(Integer bookingId);

    void trackMercadoPagoFormValidationSuccess();

    void trackMercadoPagoFormValidationError(String maskedCcNumber, String maskedCcSecurityNumber);

    void trackMercadoPagoTokenizationSuccess();

    void trackMercadoPagoTokenizationError(String errorMessage);

    void trackMercadoPagoGetDocTypesSuccess();

    void trackMercadoPagoGetDocTypesError(String errorMessage);

    void trackMercadoPagoGetIssuersSuccess();

    void trackMercadoPagoGetIssuersError(String errorMessage);
}
