// Stand-in for the app's own REST backend (not available here): bookings with their prices, coupons and credits,
// the taken slots of a venue, and the credits a booking would earn.
package io.braneren.bepretty_clientes.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import io.braneren.bepretty_clientes.backend.BackendServer.Request;

import static io.braneren.bepretty_clientes.backend.BackendServer.error;
import static io.braneren.bepretty_clientes.backend.Data.*;

final class Bookings {

    /** Share of the price paid that a booking gives back as credits. */
    private static final double CREDITS_RATE = 0.05;
    private final Data d;

    Bookings(BackendServer s) {
        d = s.data;
        s.route("POST", "/api/v1/bookings/validate/", r -> {
            // A request with the id of one's own booking is checked as a change of that booking.
            JsonObject user = r.user(), booking = find(d.bookings, "id", str(r.body, "id"));
            return json(quote(r, user, booking != null && num(booking, "user") == num(user, "id") ? booking : null));
        });
        s.route("POST", "/api/v1/bookings/", r -> {
            JsonObject user = r.user(), booking = quote(r, user, null);
            booking.addProperty("id", nextId(d.bookings));
            d.bookings.add(booking);
            user.addProperty("credits", dbl(user, "credits") - dbl(booking, "used_credits_amount"));
            return json(booking);
        });
        s.route("PUT", "/api/v1/bookings/{id}/", r -> {
            JsonObject user = r.user(), booking = own(r, user);
            if (cancelled(booking)) throw error(400, "La reserva está cancelada");
            JsonObject changed = quote(r, user, booking);
            user.addProperty("credits", dbl(user, "credits") + dbl(booking, "used_credits_amount") - dbl(changed, "used_credits_amount"));
            for (String key : List.of("service", "provider", "start_date", "payment_method", "coupon", "message", "used_credits_amount")) {
                booking.add(key, changed.get(key));
            }
            return json(booking);
        });
        s.route("GET", "/api/v1/bookings/{id}/", r -> json(own(r, r.user())));
        s.route("GET", "/api/v1/bookings/", r -> {
            int user = num(r.user(), "id");
            String status = r.q("status");
            if (!List.of("", "pending", "done").contains(status)) throw error(400, "Estado desconocido: " + status);
            Comparator<JsonObject> byStart = Comparator.comparing(b -> date(str(b, "start_date")));
            return r.page(d.bookings.stream().filter(b -> num(b, "user") == user)
                    .filter(b -> status.isEmpty() || status.equals(pending(b) ? "pending" : "done"))
                    .sorted(status.equals("done") ? byStart.reversed() : byStart).map(this::json).toList());
        });
        s.route("POST", "/api/v1/bookings/{id}/cancel/", r -> {
            JsonObject user = r.user(), booking = own(r, user);
            if (cancelled(booking)) throw error(400, "La reserva ya estaba cancelada");
            if (!pending(booking)) throw error(400, "La reserva ya pasó");
            booking.addProperty("status", "cancelled");
            user.addProperty("credits", dbl(user, "credits") + dbl(booking, "used_credits_amount"));
            return json(booking);
        });
        s.route("POST", "/api/v1/bookings/{id}/comment/", r -> {
            JsonObject user = r.user(), booking = own(r, user);
            if (cancelled(booking) || pending(booking)) throw error(400, "Solo se puede comentar una reserva ya realizada");
            if (child(booking, "comment") != null) throw error(400, "La reserva ya tiene un comentario");
            JsonObject comment = Catalog.addComment(d, num(d.service(num(booking, "service")), "venue"), user, r.body);
            booking.add("comment", obj("rating", num(comment, "rating"), "text", str(comment, "comment")));
            return json(booking);
        });
        s.route("POST", "/api/v1/wallet/booking_detail/", r -> {
            JsonObject user = r.user(), service = d.service(num(child(r.body, "service"), "id"));
            return obj("total_credits", price(dbl(user, "credits")), "future_credits", price(award(prices(service, null)[3])));
        });
        s.route("GET", "/api/v1/venues/{id}/unavailabilities/", r -> {
            int venue = num(d.venue(r.id("id")), "id");
            JsonObject service = d.service(r.intQ("service", 0));
            if (num(service, "venue") != venue) throw error(404, "El servicio no es de este local");
            ZonedDateTime from = date(r.q("from")), to = date(r.q("to"));
            JsonArray taken = new JsonArray();
            for (JsonObject b : d.bookings) {
                ZonedDateTime start = date(str(b, "start_date")), end = end(b);
                if (!cancelled(b) && num(d.service(num(b, "service")), "venue") == venue && start.isBefore(to) && end.isAfter(from)) {
                    taken.add(obj("beauty_provider", b.get("provider"), "start_date", str(b, "start_date"), "end_date", ISO.format(end)));
                }
            }
            JsonObject json = d.serviceJson(service);
            return obj("unavailable_bookings", taken, "service_price",
                    obj("price", json.get("price"), "discounted_price", json.get("discounted_price"), "discount", json.get("discount")));
        });
    }

    private JsonObject own(Request r, JsonObject user) {
        JsonObject booking = find(d.bookings, "id", r.id("id"));
        if (booking == null || num(booking, "user") != num(user, "id")) throw error(404, "La reserva no existe");
        return booking;
    }

    private static boolean cancelled(JsonObject b) {
        return "cancelled".equals(str(b, "status"));
    }

    private static boolean pending(JsonObject b) {
        return !cancelled(b) && date(str(b, "start_date")).isAfter(ZonedDateTime.now(ZONE));
    }

    private ZonedDateTime end(JsonObject b) {
        return date(str(b, "start_date")).plusMinutes(num(d.service(num(b, "service")), "time_length"));
    }

    private static double award(double paid) {
        return Math.round(paid * CREDITS_RATE);
    }

    /** {price, promotion discount, coupon discount, price after both} of a service with a coupon code (or null). */
    private double[] prices(JsonObject service, String couponCode) {
        double base = dbl(service, "price"), discounted = base - d.discount(service), coupon = 0;
        JsonObject c = find(d.coupons, "code", couponCode);
        if (c != null) {
            coupon = Math.min(discounted, c.has("percent") ? Math.round(discounted * dbl(c, "percent") / 100) : dbl(c, "amount"));
        }
        return new double[]{base, base - discounted, coupon, discounted - coupon};
    }

    /** Reads a BookingRequest into an unsaved booking: checks the time and the provider, the coupon and the credits. */
    private JsonObject quote(Request r, JsonObject user, JsonObject old) {
        JsonObject service = d.service(Request.number(lastSegment(r.text("venue_service", "Falta el servicio")), 404).intValue());
        JsonObject venue = d.venue(num(service, "venue"));
        ZonedDateTime start = date(str(r.body, "start_date"));
        int minutes = num(service, "time_length");
        if (!start.isAfter(ZonedDateTime.now(ZONE))) throw error(400, "La hora elegida ya pasó");
        String hours = hours(venue, start);
        LocalTime time = start.toLocalTime();
        if (hours == null || time.isBefore(LocalTime.parse(hours.substring(0, 5)))
                || time.plusMinutes(minutes).isAfter(LocalTime.parse(hours.substring(6)))) {
            throw error(400, "El local no atiende a esa hora");
        }
        String method = str(r.body, "payment_method");
        if ("local".equals(method) && !d.allows(venue, "local")) throw error(400, "Este local no acepta pagos en el local");
        JsonObject provider = provider(venue, bool(r.body, "any_beauty_provider") ? null : str(r.body, "beauty_provider"), start, minutes, old);
        String coupon = blank(str(r.body, "coupon")) ? null : lastSegment(str(r.body, "coupon")).toUpperCase(Locale.ROOT);
        if (coupon != null && find(d.coupons, "code", coupon) == null) {
            throw error(400, "El cupón no es válido").with("coupon_error_message", "El cupón " + coupon + " no existe");
        }
        double price = prices(service, coupon)[3];
        double available = dbl(user, "credits") + (old == null ? 0 : dbl(old, "used_credits_amount"));
        double credits = bool(r.body, "use_credits") ? Math.min(price, available) : 0;
        return obj("id", 0, "user", num(user, "id"), "service", num(service, "id"), "provider", num(provider, "id"),
                "start_date", ISO.format(start), "status", "confirmed", "payment_method", method, "coupon", coupon,
                "message", str(r.body, "message"), "used_credits_amount", credits, "is_paid", false, "comment", null);
    }

    /** The given provider, or any provider of the venue, free for the whole service. */
    private JsonObject provider(JsonObject venue, String uri, ZonedDateTime start, int minutes, JsonObject old) {
        List<JsonObject> candidates = providers(venue);
        if (!blank(uri)) {
            candidates = candidates.stream().filter(p -> str(p, "id").equals(lastSegment(uri))).toList();
            if (candidates.isEmpty()) throw error(400, "El profesional no atiende en este local");
        }
        ZonedDateTime end = start.plusMinutes(minutes);
        for (JsonObject p : candidates) {
            boolean taken = d.bookings.stream().anyMatch(b -> b != old && !cancelled(b) && num(b, "provider") == num(p, "id")
                    && date(str(b, "start_date")).isBefore(end) && end(b).isAfter(start));
            if (!taken) return p;
        }
        throw error(400, "Ese horario ya está tomado");
    }

    /** discounted_price is the price after the service's promotion; saved_money is what the coupon and the credits take off it. */
    private JsonObject json(JsonObject b) {
        JsonObject service = d.service(num(b, "service")), venue = d.venue(num(service, "venue")), promotion = d.promotionOf(service);
        String coupon = str(b, "coupon");
        double[] p = prices(service, coupon);
        double credits = dbl(b, "used_credits_amount"), total = p[3] - credits;
        JsonArray discounts = new JsonArray();
        if (promotion != null) discounts.add(d.discountJson(promotion, p[1]));
        JsonObject provider = find(providers(venue), "id", str(b, "provider"));
        JsonObject payment = d.payments.stream()
                .filter(x -> "booking".equals(str(x, "model_payment")) && num(x, "param_id") == num(b, "id"))
                .reduce((first, second) -> second).orElse(null);
        return obj("id", num(b, "id"), "start_date", str(b, "start_date"), "end_date", ISO.format(end(b)),
                "status", str(b, "status"), "venue", d.venueJson(venue), "service", d.serviceJson(service),
                "beauty_provider", provider == null ? null : providerJson(provider),
                "final_price", price(total), "discounted_price", price(p[0] - p[1]), "saved_money", price(p[2] + credits),
                "coupon", coupon == null ? null : obj("code", coupon), "applied_discounts", discounts,
                "credits_preview", obj("total_credits", price(award(total))), "used_credits_amount", credits,
                "is_paid", bool(b, "is_paid"), "payment", payment == null ? null : "/api/v1/payments/" + num(payment, "id") + "/",
                "payment_method", str(b, "payment_method"), "message", str(b, "message"), "comment", b.get("comment"));
    }
}
