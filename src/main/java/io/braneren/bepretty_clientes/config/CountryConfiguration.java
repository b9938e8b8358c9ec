/*
 * Holds one country's settings in final fields, filled once by the constructor and read through
 * getters. CountryConfigurationFactory builds these objects and passes the arguments positionally,
 * so the constructor's parameter order must match the factory's calls. The analytics ids are
 * grouped in the nested AnalyticsKeys, and the outer class exposes each one through a flat getter
 * that reads the matching field of that group.
 */
package io.braneren.bepretty_clientes.config;

import java.util.List;
import java.util.Locale;

/**
 * Everything that differs between the countries the app serves.
 */
public class CountryConfiguration {

    /**
     * An upper-case code such as "CL", "CO" or "BR", as the factory passes it.
     */
    private final String countryCode;
    /**
     * An Android string resource id, not text; resolve it with a Context to get the display name.
     */
    private final int countryNameResource;
    private final int neighborhoodNameResource;
    /**
     * The locale for the country's language and region, e.g. es-CL for Chile.
     */
    private final Locale locale;
    /**
     * An ISO 4217 code such as "CLP", the form that java.util.Currency.getInstance accepts.
     */
    private final String currency;
    private final double lat;
    private final double lng;
    private final List<String> domains;
    /**
     * Either the country's own URL or, when the system property is set, that property's value.
     */
    private final String endPoint;
    /**
     * Either the service's public address or the property's base followed by "/payu/service".
     */
    private final String payUEndpoint;
    private final String payUAccountId;
    private final String payUPublicKey;
    private final String mercadoPagoPublicKey;
    private final WebContentConfiguration webContentConfiguration;
    /**
     * Every analytics getter below reads through this object, so a configuration built with null
     * here throws NullPointerException on those calls.
     */
    private final AnalyticsKeys analyticsKeys;

    public CountryConfiguration(String countryCode, int countryNameResource, int neighborhoodNameResource,
                                Locale locale, String currency, double lat, double lng, List<String> domains,
                                String endPoint, String payUEndpoint, String payUAccountId, String payUPublicKey,
                                String mercadoPagoPublicKey, WebContentConfiguration webContentConfiguration,
                                AnalyticsKeys analyticsKeys) {
        this.countryCode = countryCode;
        this.countryNameResource = countryNameResource;
        this.neighborhoodNameResource = neighborhoodNameResource;
        this.locale = locale;
        this.currency = currency;
        this.lat = lat;
        this.lng = lng;
        this.domains = domains;
        this.endPoint = endPoint;
        this.payUEndpoint = payUEndpoint;
        this.payUAccountId = payUAccountId;
        this.payUPublicKey = payUPublicKey;
        this.mercadoPagoPublicKey = mercadoPagoPublicKey;
        this.webContentConfiguration = webContentConfiguration;
        this.analyticsKeys = analyticsKeys;
    }

    public String getCountryCode() { return countryCode; }
    public int getCountryNameResource() { return countryNameResource; }
    public int getNeighborhoodNameResource() { return neighborhoodNameResource; }
    public Locale getLocale() { return locale; }
    public String getCurrency() { return currency; }
    /** Latitude of the map's default centre. */
    public double getLat() { return lat; }
    /** Longitude of the map's default centre. */
    public double getLng() { return lng; }
    /**
     * Returns the list as it was passed in; the factory passes Arrays.asList, which is fixed-size.
     */
    public List<String> getDomains() { return domains; }
    /** Base URL of the app's backend. */
    public String getEndPoint() { return endPoint; }
    /** PayU's tokenization service; ".token" is appended to it. */
    public String getPayUEndpoint() { return payUEndpoint; }
    public String getPayUAccountId() { return payUAccountId; }
    public String getPayUPublicKey() { return payUPublicKey; }
    public String getMercadoPagoPublicKey() { return mercadoPagoPublicKey; }
    public WebContentConfiguration getWebContentConfiguration() { return webContentConfiguration; }
    /**
     * Each of these getters returns the matching AnalyticsKeys field unchanged.
     */
    public String getGoogleAnalyticsId() { return analyticsKeys.googleAnalyticsId; }
    public String getCustomerIOId() { return analyticsKeys.customerIOId; }
    public String getCustomerIOKey() { return analyticsKeys.customerIOKey; }
    public String getCleverTapId() { return analyticsKeys.cleverTapId; }
    public String getCleverTapToken() { return analyticsKeys.cleverTapToken; }
    public String getAmplitudeId() { return analyticsKeys.amplitudeId; }

    /**
     * The country's accounts at the analytics services.
     */
    public static class AnalyticsKeys {
        /**
         * Package-private, so the outer class's getters can read the fields directly.
         */
        final String googleAnalyticsId;
        final String customerIOId;
        final String customerIOKey;
        final String cleverTapId;
        final String cleverTapToken;
        final String amplitudeId;

        /**
         * Takes six strings positionally, in the same order as the fields; swapping two arguments
         * silently swaps the accounts.
         */
        public AnalyticsKeys(String googleAnalyticsId, String customerIOId, String customerIOKey,
                             String cleverTapId, String cleverTapToken, String amplitudeId) {
            this.googleAnalyticsId = googleAnalyticsId;
            this.customerIOId = customerIOId;
            this.customerIOKey = customerIOKey;
            this.cleverTapId = cleverTapId;
            this.cleverTapToken = cleverTapToken;
            this.amplitudeId = amplitudeId;
        }
    }
}
