/*
 * Builds a new CountryConfiguration on every call for the given country code. Codes match without
 * regard to case, and any code other than "CO" or "BR" gives Chile's configuration. getByDomain
 * finds a country by trying each code in turn and checking its web domains. The private helpers
 * resolve the backend and tokenization URLs against the "api.base.url" system property, and they
 * build each country's web content with or without home tabs.
 */
package io.braneren.bepretty_clientes.config;

import java.util.Arrays;
import java.util.Locale;

import io.braneren.bepretty_clientes.R;

/**
 * The configuration of each country the app serves. The system property "api.base.url", when set,
 * points every country's backend, and PayU's tokenization, at that address instead.
 */
public class CountryConfigurationFactory {

    public static final String API_BASE_URL_PROPERTY = "api.base.url";

    public static CountryConfiguration get(String countryCode) {
        // Upper-casing with Locale.ROOT lets "co" match "CO" whatever the device's locale is; a
        // null code throws NullPointerException.
        switch (countryCode.toUpperCase(Locale.ROOT)) {
            case "CO":
                return new CountryConfiguration("CO", R.string.country_colombia, R.string.neighborhood_name_co,
                        new Locale("es", "CO"), "COP", 4.6533, -74.0836,
                        Arrays.asList("example.com.co", "www.example.com.co"),
                        endPoint("https://api.example.com.co"), payUEndpoint(), "payu-account-co", "payu-public-key-co",
                        "mp-public-key-co", webContent("www.example.com.co", false),
                        new CountryConfiguration.AnalyticsKeys("UA-CO", "cio-co", "cio-key-co", "ct-co", "ct-token-co", "amp-co"));
            case "BR":
                return new CountryConfiguration("BR", R.string.country_brazil, R.string.neighborhood_name_br,
                        new Locale("pt", "BR"), "BRL", -23.5505, -46.6333,
                        Arrays.asList("example.com.br", "www.example.com.br"),
                        endPoint("https://api.example.com.br"), payUEndpoint(), "payu-account-br", "payu-public-key-br",
                        "mp-public-key-br", webContent("www.example.com.br", false),
                        new CountryConfiguration.AnalyticsKeys("UA-BR", "cio-br", "cio-key-br", "ct-br", "ct-token-br", "amp-br"));
            // Any other code, e.g. "AR" or "", gives Chile, so get never returns null.
            default:
                return new CountryConfiguration("CL", R.string.country_chile, R.string.neighborhood_name_cl,
                        new Locale("es", "CL"), "CLP", -33.4378, -70.6505,
                        Arrays.asList("example.cl", "www.example.cl"),
                        endPoint("https://api.example.cl"), payUEndpoint(), "payu-account-cl", "payu-public-key-cl",
                        "mp-public-key-cl", webContent("www.example.cl", true),
                        new CountryConfiguration.AnalyticsKeys("UA-CL", "cio-cl", "cio-key-cl", "ct-cl", "ct-token-cl", "amp-cl"));
        }
    }

    /**
     * The country whose web domain a link points at.
     *
     * @throws IllegalArgumentException for a domain of no country
     */
    public static CountryConfiguration getByDomain(String authority) {
        for (String code : new String[]{"CL", "CO", "BR"}) {
            CountryConfiguration configuration = get(code);
            if (configuration.getDomains().contains(authority.toLowerCase(Locale.ROOT))) {
                return configuration;
            }
        }
        throw new IllegalArgumentException("No country for " + authority);
    }

    private static String endPoint(String countryEndPoint) {
        // With the property unset, this returns the country's URL; with it set, it returns the
        // property for every country alike.
        return System.getProperty(API_BASE_URL_PROPERTY, countryEndPoint);
    }

    private static String payUEndpoint() {
        String base = System.getProperty(API_BASE_URL_PROPERTY);
        // With the property set to B, the result is "B/payu/service"; unlike endPoint, the
        // country's own value plays no part.
        return base == null ? "https://api.payulatam.com/payments-api/4.0/service" : base + "/payu/service";
    }

    /**
     * The host is the only permitted host. The four tab URLs exist only when withTabs is true,
     * which of the countries above only Chile passes, so only Chile's configuration reports home
     * tabs. The hidden selectors are set for every country.
     */
    private static WebContentConfiguration webContent(String host, boolean withTabs) {
        String site = "https://" + host;
        return new WebContentConfiguration(new String[]{host},
                withTabs ? site + "/test-de-cabello" : null,
                withTabs ? site + "/videos" : null,
                withTabs ? site + "/blog" : null,
                withTabs ? site + "/productos" : null,
                new String[]{"header", "footer"}, new String[]{"header", "footer"}, new String[]{"header", "footer", ".cart"});
    }
}
