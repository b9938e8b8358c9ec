// Stand-in for the app's own REST backend (not available here): venues, their services, products and comments,
// search, promotions, rewards, categories, neighbourhoods and favourite venues.
package io.braneren.bepretty_clientes.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import io.braneren.bepretty_clientes.backend.BackendServer.Request;

import static io.braneren.bepretty_clientes.backend.BackendServer.error;
import static io.braneren.bepretty_clientes.backend.Data.*;

final class Catalog {

    private static final int TOP_PICKS = 4;
    private final Data d;

    Catalog(BackendServer s) {
        d = s.data;
        s.route("GET", "/api/v1/categories/", r -> r.page(d.categories));
        s.route("GET", "/api/v1/neighborhoods/", r -> r.page(d.neighborhoods));
        s.route("GET", "/api/v1/venues/top_picks/", r -> r.page(d.venues.stream()
                .sorted(Comparator.comparingDouble(v -> -dbl(v, "rating_decimal"))).limit(TOP_PICKS).map(d::venueJson).toList()));
        s.route("GET", "/api/v1/venues/", this::venuesInBounds);
        s.route("GET", "/api/v1/venues/{id}/", r -> d.venueJson(d.venue(r.id("id"))));
        s.route("GET", "/api/v1/venues/{id}/services/", r -> r.page(d.servicesOf(d.venue(r.id("id"))).stream().map(d::serviceJson).toList()));
        s.route("GET", "/api/v1/venues/{id}/products/", r -> {
            int venue = num(d.venue(r.id("id")), "id");
            return r.page(d.products.stream().filter(p -> num(p, "venue") == venue && bool(p, "is_active"))
                    .sorted(Comparator.comparingInt(p -> num(p, "position"))).map(p -> d.productJson(p, null)).toList());
        });
        s.route("GET", "/api/v1/venues/{id}/comments/", r -> {
            int venue = num(d.venue(r.id("id")), "id");
            return r.page(d.comments.stream().filter(c -> num(c, "venue") == venue)
                    .sorted(Comparator.comparingInt(c -> -num(c, "id"))).toList());
        });
        s.route("POST", "/api/v1/venues/{id}/comments/", r -> addComment(d, num(d.venue(r.id("id")), "id"), r.user(), r.body));
        s.route("GET", "/api/v1/favorites/", r -> {
            List<JsonObject> venues = new ArrayList<>();
            favorites(r.user()).forEach(id -> venues.add(favoriteJson(d.venue(id.getAsInt()))));
            return r.page(venues);
        });
        s.route("POST", "/api/v1/favorites/", r -> {
            JsonArray favorites = favorites(r.user());
            JsonObject venue = d.venue(num(r.body, "venue"));
            if (!favorites.contains(venue.get("id"))) favorites.add(venue.get("id"));
            return favoriteJson(venue);
        });
        s.route("DELETE", "/api/v1/favorites/{id}/", r -> {
            if (!favorites(r.user()).remove(d.venue(r.id("id")).get("id"))) throw error(404, "El local no está en tus favoritos");
            return null;
        });
        s.route("GET", "/api/v1/products/{id}/", r -> {
            JsonObject product = inVenue(r, find(d.products, "id", r.id("id")));
            return d.productJson(product, null);
        });
        s.route("GET", "/api/v1/products/", r -> {
            // A variant's slug picks that variant.
            String slug = r.q("slug");
            if (slug.isEmpty()) throw error(400, "Falta el slug del producto");
            for (JsonObject p : d.products) {
                for (JsonElement v : p.getAsJsonArray("variants")) {
                    if (slug.equals(str(v.getAsJsonObject(), "slug"))) return d.productJson(inVenue(r, p), v.getAsJsonObject());
                }
            }
            return d.productJson(inVenue(r, find(d.products, "slug", slug)), null);
        });
        s.route("GET", "/api/v1/services/{id}/", r -> {
            JsonObject service = d.service(r.id("id")), venue = d.venue(num(service, "venue"));
            if (!r.q("venue").isEmpty() && r.intQ("venue", 0) != num(venue, "id")) throw error(404, "El servicio no es de ese local");
            return obj("service", d.serviceJson(service), "venue", d.venueJson(venue), "providers", providersJson(venue));
        });
        s.route("GET", "/api/v1/discount_types/", r -> r.page(d.promotions.stream()
                .filter(p -> r.q("available_on_platforms__contains").isEmpty()
                        || p.getAsJsonArray("available_on_platforms").contains(GSON.toJsonTree(r.q("available_on_platforms__contains"))))
                .filter(p -> r.q("is_benefit").isEmpty() || bool(p, "is_benefit") == Boolean.parseBoolean(r.q("is_benefit")))
                .filter(p -> r.q("is_active").isEmpty() || bool(p, "is_active") == Boolean.parseBoolean(r.q("is_active")))
                .toList()));
        s.route("GET", "/api/v1/discount_types/{slug}/", r -> need(find(d.promotions, "slug", r.path("slug")), "La promoción no existe"));
        s.route("GET", "/api/v1/rewards/", r -> r.page(d.rewards));
        s.route("GET", "/api/v1/search/", this::search);
    }

    /** Stores a venue comment by the user; also used for a booking's comment. */
    static JsonObject addComment(Data d, int venue, JsonObject user, JsonObject body) {
        int rating = num(body, "rating");
        if (rating < 1 || rating > 5) throw error(400, "La nota debe ir de 1 a 5");
        JsonObject comment = obj("id", nextId(d.comments), "venue", venue, "user_name", fullName(user), "rating", rating,
                "comment", str(body, "comment"), "created", ISO.format(ZonedDateTime.now(ZONE).withNano(0)));
        d.comments.add(comment);
        return comment;
    }

    private static JsonArray favorites(JsonObject user) {
        if (!user.has("favorites")) user.add("favorites", new JsonArray());
        return user.getAsJsonArray("favorites");
    }

    private static JsonObject favoriteJson(JsonObject v) {
        return obj("id", num(v, "id"), "name", str(v, "name"), "address", str(v, "address"),
                "rating_decimal", dbl(v, "rating_decimal"), "geolat", dbl(v, "geolat"), "geolng", dbl(v, "geolng"),
                "favorite_venue_mobile_thumbnail", str(v, "main_image"), "resource_uri", "/api/v1/venues/" + num(v, "id") + "/");
    }

    /** The product, when it exists and is sold by the venue the query names (if it names one). */
    private static JsonObject inVenue(Request r, JsonObject product) {
        need(product, "El producto no existe");
        if (!r.q("venue").isEmpty() && r.intQ("venue", 0) != num(product, "venue")) throw error(404, "El local no vende ese producto");
        return product;
    }

    private Object venuesInBounds(Request r) {
        List<Integer> category = r.intsQ("category");
        return r.page(d.venues.stream()
                .filter(v -> within(r, "sw_lat", "ne_lat", dbl(v, "geolat")) && within(r, "sw_lng", "ne_lng", dbl(v, "geolng")))
                .filter(v -> category.isEmpty() || d.categoryIds(v).containsAll(category))
                .map(d::venueJson).toList());
    }

    private static boolean within(Request r, String low, String high, double x) {
        return (r.q(low).isEmpty() || x >= r.dblQ(low)) && (r.q(high).isEmpty() || x <= r.dblQ(high));
    }

    private Object search(Request r) {
        String type = r.q("match_type"), text = fold(r.q("search")), promotion = r.q("discounts");
        List<String> hoods = r.listQ("neighborhood").stream().map(Data::fold).toList();
        List<Integer> categories = r.intsQ("categories"), ids = r.intsQ("id"), venues = r.intsQ("venue");
        List<JsonObject> found = new ArrayList<>();
        if (type.isEmpty() || type.equals("venue")) {
            Predicate<JsonObject> inHood = v -> hoods.isEmpty() || hoods.contains(fold(str(v, "neighborhood")));
            d.venues.stream()
                    .filter(v -> fold(str(v, "name")).contains(text) && inHood.test(v))
                    .filter(v -> categories.isEmpty() || d.categoryIds(v).stream().anyMatch(categories::contains))
                    .filter(v -> ids.isEmpty() || ids.contains(num(v, "id")))
                    .filter(v -> promotion.isEmpty() || d.servicesOf(v).stream().anyMatch(s -> hasPromotion(s, promotion)))
                    .sorted(order(r, v -> v))
                    .forEach(v -> found.add(obj("id", num(v, "id"), "name", str(v, "name"), "match_type", "venue", "extra_info",
                            obj("address", str(v, "address"), "rating_decimal", dbl(v, "rating_decimal"), "main_image", str(v, "main_image"),
                                    "geolat", dbl(v, "geolat"), "geolng", dbl(v, "geolng"), "resource_uri", "/api/v1/venues/" + num(v, "id") + "/",
                                    "categories", d.categoriesJson(d.categoryIds(v))))));
        }
        if (type.isEmpty() || type.equals("service")) {
            Function<JsonObject, JsonObject> venueOf = s -> d.venue(num(s, "venue"));
            d.services.stream()
                    .filter(s -> fold(str(s, "name")).contains(text))
                    .filter(s -> hoods.isEmpty() || hoods.contains(fold(str(venueOf.apply(s), "neighborhood"))))
                    .filter(s -> categories.isEmpty() || categories.contains(num(s, "category")))
                    .filter(s -> ids.isEmpty() || ids.contains(num(s, "id")))
                    .filter(s -> venues.isEmpty() || venues.contains(num(s, "venue")))
                    .filter(s -> promotion.isEmpty() || hasPromotion(s, promotion))
                    .sorted(order(r, venueOf))
                    .forEach(s -> {
                        JsonObject v = venueOf.apply(s), json = d.serviceJson(s);
                        found.add(obj("id", num(s, "id"), "name", str(s, "name"), "match_type", "service", "extra_info",
                                obj("venue_id", num(v, "id"), "venue_name", str(v, "name"), "price", json.get("price"),
                                        "discounted_price", json.get("discounted_price"), "main_image", str(v, "main_image"),
                                        "categories", d.categoriesJson(List.of(num(s, "category"))))));
                    });
        }
        if (type.equals("category")) {
            d.categories.stream()
                    .filter(c -> fold(str(c, "name")).contains(text) && (ids.isEmpty() || ids.contains(num(c, "id"))))
                    .forEach(c -> found.add(obj("id", num(c, "id"), "name", str(c, "name"), "match_type", "category")));
        }
        return r.page(found);
    }

    private boolean hasPromotion(JsonObject service, String promotion) {
        JsonObject p = d.promotionOf(service);
        return p != null && promotion.equals(str(p, "id"));
    }

    /** "-rating": best-rated venue first; "N": nearest venue to user_lat/user_lng first; otherwise by id. */
    private static Comparator<JsonObject> order(Request r, Function<JsonObject, JsonObject> venueOf) {
        Comparator<JsonObject> byId = Comparator.comparingInt(o -> num(o, "id"));
        if (r.q("order_by").equals("-rating")) {
            return Comparator.<JsonObject>comparingDouble(o -> -dbl(venueOf.apply(o), "rating_decimal")).thenComparing(byId);
        }
        if (r.q("order_by").equals("N") && !r.q("user_lat").isEmpty() && !r.q("user_lng").isEmpty()) {
            double lat = r.dblQ("user_lat"), lng = r.dblQ("user_lng");
            return Comparator.<JsonObject>comparingDouble(o -> Math.hypot(dbl(venueOf.apply(o), "geolat") - lat,
                    dbl(venueOf.apply(o), "geolng") - lng)).thenComparing(byId);
        }
        return byId;
    }
}
