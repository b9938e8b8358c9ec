// Stand-in for the app's own REST backend (not available here): the seed data and the state in memory, with the
// JSON shapes that several endpoints share.
package io.braneren.bepretty_clientes.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import static io.braneren.bepretty_clientes.backend.BackendServer.error;

final class Data {

    static final Gson GSON = new Gson();
    static final ZoneId ZONE = ZoneId.of("America/Santiago");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final DateTimeFormatter READ = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX]");
    private static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    // Seed option name -> VenueOptions key; the payment and delivery names are the app's own method strings.
    private static final String[][] OPTIONS = {{"local", "allow_local_payment"}, {"braintree", "allow_braintree_payment"},
            {"payu", "allow_payu_payments"}, {"webpay", "allow_transbank_payments"},
            {"webpay_oneclick", "allow_transbank_webpay_oneclick_payments"}, {"mercado_pago", "allow_mercado_pago_payment"},
            {"pick_up_at_venue", "allow_pick_up_deliveries_at_venue"}, {"deliver_at_location", "allow_deliveries_at_location"},
            {"phone", "is_phone_required"}};

    final List<JsonObject> categories, neighborhoods, venues, services = new ArrayList<>(), products, promotions, rewards,
            coupons, users, cards, bookings, comments, addresses, orders;
    final List<JsonObject> payments = new ArrayList<>(), devices = new ArrayList<>(), events = new ArrayList<>(),
            customerIoCalls = new ArrayList<>();
    /** Card data behind the tokens that the PayU tokenization issued. */
    final Map<String, JsonObject> cardTokens = new HashMap<>();

    Data() {
        JsonObject catalog = read("catalog.json"), shop = read("shop.json"), people = read("people.json");
        categories = list(catalog, "categories");
        neighborhoods = list(catalog, "neighborhoods");
        venues = list(catalog, "venues");
        for (JsonObject venue : venues) {
            for (JsonElement service : venue.getAsJsonArray("services")) {
                service.getAsJsonObject().add("venue", venue.get("id"));
                services.add(service.getAsJsonObject());
            }
        }
        products = list(shop, "products");
        promotions = list(shop, "promotions");
        rewards = list(shop, "rewards");
        coupons = list(shop, "coupons");
        users = list(people, "users");
        cards = list(people, "cards");
        addresses = list(people, "addresses");
        bookings = list(people, "bookings");
        orders = list(people, "orders");
        comments = list(people, "comments");
        // Seed times are relative to today, so pending bookings stay in the future.
        LocalDate today = LocalDate.now(ZONE);
        for (JsonObject b : bookings) {
            LocalTime time = LocalTime.parse(str(b, "time"));
            b.addProperty("start_date", ISO.format(today.plusDays(num(b, "days")).atTime(time).atZone(ZONE)));
            b.addProperty("used_credits_amount", 0.0);
        }
        for (JsonObject c : comments) {
            c.addProperty("created", ISO.format(ZonedDateTime.now(ZONE).minusDays(num(c, "days_ago")).withNano(0)));
        }
    }

    private static JsonObject read(String name) {
        try (Reader reader = new InputStreamReader(Data.class.getResourceAsStream("seed/" + name), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, JsonObject.class);
        } catch (Exception e) {
            throw new IllegalStateException("Seed file " + name + " not readable", e);
        }
    }

    private static List<JsonObject> list(JsonObject root, String key) {
        List<JsonObject> out = new ArrayList<>();
        root.getAsJsonArray(key).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    // ---- Small JSON helpers

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    static int num(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? 0 : o.get(key).getAsInt();
    }

    static double dbl(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? 0 : o.get(key).getAsDouble();
    }

    static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    static JsonObject child(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    static List<Integer> ints(JsonObject o, String key) {
        List<Integer> out = new ArrayList<>();
        if (o.has(key)) o.getAsJsonArray(key).forEach(e -> out.add(e.getAsInt()));
        return out;
    }

    static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    /** The first element whose key has the value (compared as text), or null. */
    static JsonObject find(List<JsonObject> list, String key, Object value) {
        if (value == null) return null;
        return list.stream().filter(o -> String.valueOf(value).equals(str(o, key))).findFirst().orElse(null);
    }

    static int nextId(List<JsonObject> list) {
        return list.stream().mapToInt(o -> num(o, "id")).max().orElse(0) + 1;
    }

    /** The id in a resource URI such as "/api/v1/venue_services/12/" (its second-to-last segment), or in plain text. */
    static String lastSegment(String uri) {
        String[] parts = uri.replaceAll("/+$", "").split("/");
        return parts[parts.length - 1];
    }

    /** Lower case without accents, for searching. */
    static String fold(String s) {
        return Normalizer.normalize(s.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    static JsonObject price(double amount) {
        return obj("amount", String.format(Locale.ROOT, "%.2f", amount), "currency", "CLP");
    }

    /** Reads an ISO date-time with or without offset; without one it is Santiago time. */
    static ZonedDateTime date(String text) {
        if (blank(text)) throw error(400, "Falta la fecha");
        try {
            TemporalAccessor t = READ.parseBest(text.trim().replace(' ', '+'), OffsetDateTime::from, LocalDateTime::from);
            return t instanceof OffsetDateTime ? ((OffsetDateTime) t).atZoneSameInstant(ZONE) : ((LocalDateTime) t).atZone(ZONE);
        } catch (RuntimeException e) {
            throw error(400, "Fecha inválida: " + text);
        }
    }

    // ---- Lookups

    JsonObject venue(int id) {
        return need(find(venues, "id", id), "El local no existe");
    }

    JsonObject service(int id) {
        return need(find(services, "id", id), "El servicio no existe");
    }

    JsonObject user(int id) {
        return find(users, "id", id);
    }

    static JsonObject need(JsonObject o, String message) {
        if (o == null) throw error(404, message);
        return o;
    }

    List<JsonObject> servicesOf(JsonObject venue) {
        return services.stream().filter(s -> num(s, "venue") == num(venue, "id")).toList();
    }

    List<Integer> categoryIds(JsonObject venue) {
        return servicesOf(venue).stream().map(s -> num(s, "category")).distinct().sorted().toList();
    }

    boolean allows(JsonObject venue, String option) {
        return venue.getAsJsonArray("options").contains(GSON.toJsonTree(option));
    }

    /** The service's promotion while it is active, or null. */
    JsonObject promotionOf(JsonObject service) {
        JsonObject p = find(promotions, "id", str(service, "promotion"));
        return p != null && bool(p, "is_active") ? p : null;
    }

    double discount(JsonObject service) {
        JsonObject p = promotionOf(service);
        return p == null ? 0 : Math.round(dbl(service, "price") * dbl(p, "percent") / 100);
    }

    /** The venue's opening hours on that weekday, e.g. "10:00-20:00", or null when it is closed. */
    static String hours(JsonObject venue, ZonedDateTime at) {
        JsonElement h = venue.getAsJsonArray("hours").get(at.getDayOfWeek().getValue() - 1);
        return h.isJsonNull() ? null : h.getAsString();
    }

    // ---- Shared JSON shapes

    JsonArray categoriesJson(List<Integer> ids) {
        JsonArray out = new JsonArray();
        ids.forEach(id -> out.add(find(categories, "id", id)));
        return out;
    }

    JsonObject venueJson(JsonObject v) {
        JsonObject out = v.deepCopy();
        out.remove("services");
        out.remove("providers");
        out.remove("hours");
        JsonObject schedule = new JsonObject();
        for (int i = 0; i < DAYS.length; i++) {
            JsonElement h = v.getAsJsonArray("hours").get(i);
            schedule.addProperty(DAYS[i] + "_start_hour", h.isJsonNull() ? null : h.getAsString().substring(0, 5));
            schedule.addProperty(DAYS[i] + "_end_hour", h.isJsonNull() ? null : h.getAsString().substring(6));
        }
        JsonObject options = new JsonObject();
        for (String[] o : OPTIONS) options.addProperty(o[1], allows(v, o[0]));
        out.add("weekly_schedule", schedule);
        out.add("options", options);
        out.add("categories", categoriesJson(categoryIds(v)));
        out.addProperty("resource_uri", "/api/v1/venues/" + num(v, "id") + "/");
        return out;
    }

    JsonObject discountJson(JsonObject promotion, double amount) {
        return obj("resource_uri", "/api/v1/discount_types/" + str(promotion, "slug") + "/", "name", str(promotion, "name"),
                "amount", price(amount));
    }

    JsonObject serviceJson(JsonObject s) {
        JsonObject promotion = promotionOf(s);
        double price = dbl(s, "price"), discount = discount(s);
        return obj("id", num(s, "id"), "name", str(s, "name"), "description", str(s, "description"),
                "time_length", num(s, "time_length"), "price", price(price),
                "discounted_price", promotion == null ? null : price(price - discount),
                "discount", promotion == null ? null : discountJson(promotion, discount),
                "allowed_payment_methods", s.get("allowed_payment_methods"),
                "resource_uri", "/api/v1/venue_services/" + num(s, "id") + "/",
                "is_price_start_in", bool(s, "is_price_start_in"), "category", find(categories, "id", num(s, "category")));
    }

    static List<JsonObject> providers(JsonObject venue) {
        List<JsonObject> out = new ArrayList<>();
        venue.getAsJsonArray("providers").forEach(p -> out.add(p.getAsJsonObject()));
        return out;
    }

    static JsonArray providersJson(JsonObject venue) {
        JsonArray out = new JsonArray();
        providers(venue).forEach(p -> out.add(providerJson(p)));
        return out;
    }

    static JsonObject providerJson(JsonObject p) {
        return obj("id", num(p, "id"), "alias", str(p, "alias"), "resource_uri", "/api/v1/beauty_providers/" + num(p, "id") + "/");
    }

    /** A product with its variants; productVariant is the given one, else the first active one. */
    JsonObject productJson(JsonObject p, JsonObject chosen) {
        JsonObject out = p.deepCopy();
        out.remove("variants");
        out.remove("venue");
        out.add("categories", categoriesJson(ints(p, "categories")));
        JsonArray variants = new JsonArray();
        JsonObject first = null;
        for (JsonElement e : p.getAsJsonArray("variants")) {
            JsonObject v = e.getAsJsonObject();
            variants.add(variantJson(p, v));
            if (first == null && bool(v, "is_active")) first = v;
        }
        out.add("product_variants", variants);
        JsonObject variant = chosen != null ? chosen : first;
        out.add("product_variant", variant == null ? null : variantJson(p, variant));
        return out;
    }

    JsonObject variantJson(JsonObject product, JsonObject v) {
        JsonObject out = v.deepCopy();
        out.add("price", price(dbl(v, "price")));
        out.add("discounted_price", v.has("discounted_price") ? price(dbl(v, "discounted_price")) : null);
        out.add("venue", venueJson(venue(num(product, "venue"))));
        return out;
    }

    /** The product holding a variant, or null. */
    JsonObject productOfVariant(int variantId) {
        return products.stream().filter(p -> variant(p, variantId) != null).findFirst().orElse(null);
    }

    static JsonObject variant(JsonObject product, int variantId) {
        for (JsonElement v : product.getAsJsonArray("variants")) {
            if (num(v.getAsJsonObject(), "id") == variantId) return v.getAsJsonObject();
        }
        return null;
    }

    static JsonObject userJson(JsonObject u) {
        return obj("id", num(u, "id"), "email", str(u, "email"), "first_name", str(u, "first_name"),
                "last_name", str(u, "last_name"), "phone", str(u, "phone"), "avatar_thumbnail", str(u, "avatar_thumbnail"));
    }

    static String fullName(JsonObject u) {
        String name = (Objects.toString(str(u, "first_name"), "") + " " + Objects.toString(str(u, "last_name"), "")).trim();
        return name.isEmpty() ? Objects.toString(str(u, "email"), "Usuario") : name;
    }
}
