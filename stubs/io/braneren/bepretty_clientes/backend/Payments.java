// Stand-in for the app's own REST backend and for PayU's card tokenization (neither available here): payments of
// bookings and product orders, saved cards, product orders and shipping addresses.
package io.braneren.bepretty_clientes.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import io.braneren.bepretty_clientes.backend.BackendServer.Request;

import static io.braneren.bepretty_clientes.backend.BackendServer.error;
import static io.braneren.bepretty_clientes.backend.Data.*;

final class Payments {

    private final Data d;
    /** Session id -> Braintree client token. */
    private final Map<String, String> braintreeTokens = new HashMap<>();

    Payments(BackendServer s) {
        d = s.data;
        s.route("POST", "/api/v1/payments/", this::pay);
        s.route("GET", "/api/v1/payments/braintree/token/", r -> {
            r.user();
            // A random UUID is kept for each session, whereas Braintree's gateway issues client
            // tokens as signed, base64-encoded strings.
            return obj("token", braintreeTokens.computeIfAbsent(r.session(), session -> UUID.randomUUID().toString()));
        });
        s.route("GET", "/api/v1/payments/{id}/", r -> {
            JsonObject payment = find(d.payments, "id", r.id("id"));
            if (payment == null || num(payment, "user") != num(r.user(), "id")) throw error(404, "El pago no existe");
            // The app checks the payment when the user is back from the WebPay page: that confirms the bank's answer.
            if ("pending".equals(str(payment, "status")) && payment.has("bank")) settle(payment, bool(payment, "bank"));
            return json(r.baseUrl(), payment);
        });
        s.route("GET", "/api/v1/credit_cards/", r -> {
            int user = num(r.user(), "id");
            return r.page(d.cards.stream()
                    .filter(c -> num(c, "user") == user && (r.q("method").isEmpty() || r.q("method").equals(str(c, "method")))).toList());
        });
        s.route("GET", "/payu/service.token", this::tokenize);
        s.route("POST", "/api/v1/product_orders/", this::order);
        s.route("GET", "/api/v1/product_orders/{id}/", r -> {
            JsonObject order = find(d.orders, "id", r.id("id"));
            if (order == null || num(order, "user") != num(r.user(), "id")) throw error(404, "El pedido no existe");
            return orderJson(r.baseUrl(), order);
        });
        s.route("POST", "/api/v1/shipping_addresses/", r -> addressJson(addAddress(r.user(), r.body)));
        s.route("GET", "/api/v1/shipping_addresses/", r -> {
            int user = num(r.user(), "id");
            return r.page(d.addresses.stream().filter(a -> num(a, "user") == user && bool(a, "is_active")).map(this::addressJson).toList());
        });
    }

    void completeWebPay(int paymentId, boolean approved) {
        JsonObject payment = find(d.payments, "id", paymentId);
        if (payment == null || str(payment, "token") == null || !"pending".equals(str(payment, "status"))) {
            throw new IllegalArgumentException("No pending WebPay payment " + paymentId);
        }
        payment.addProperty("bank", approved);
    }

    private Object pay(Request r) {
        JsonObject user = r.user(), body = r.body;
        String model = str(body, "model_payment"), method = r.text("method", "Falta el medio de pago");
        boolean booking = "booking".equals(model);
        JsonObject target = find(booking ? d.bookings : "product_order".equals(model) ? d.orders : List.of(), "id", str(body, "param_id"));
        if (target == null || num(target, "user") != num(user, "id")) throw error(404, "No existe lo que se quiere pagar");
        if (bool(target, "is_paid")) throw error(400, "Ya está pagado");
        if ("cancelled".equals(str(target, "status"))) throw error(400, "La reserva está cancelada");
        int venue = booking ? num(d.service(num(target, "service")), "venue") : num(find(d.products, "id", num(target, "product")), "venue");
        if (!d.allows(d.venue(venue), method)) throw error(400, "El local no acepta este medio de pago");

        // A saved MercadoPago card comes by its id, any other card by its token or nonce.
        JsonObject savedById = find(d.cards, "id", str(child(child(body, "mercado_pago"), "card"), "id"));
        String token = first(str(body, "cc_token"), str(body, "nonce"), savedById == null ? null : str(savedById, "token"));
        JsonObject saved = d.cards.stream().filter(c -> num(c, "user") == num(user, "id") && token != null && token.equals(str(c, "token")))
                .findFirst().orElse(null);
        JsonObject tokenized = token == null ? null : d.cardTokens.get(token);
        String masked = first(str(body, "masked_number"), str(saved, "masked_number"), str(tokenized, "masked_number"),
                com.mercadopago.android.px.model.Token.maskedNumber(token));
        // Cards ending in 0002 are the ones the bank rejects.
        boolean approved = masked == null || !masked.endsWith("0002");

        JsonObject payment = obj("id", nextId(d.payments), "user", num(user, "id"), "model_payment", model,
                "param_id", num(target, "id"), "method", method, "status", "pending", "token", null, "inscription", false,
                "errors", new JsonArray(), "created", ISO.format(ZonedDateTime.now(ZONE)));
        switch (method) {
            case "local" -> {
                // Paid at the venue.
            }
            case "webpay" -> payment.addProperty("token", UUID.randomUUID().toString());
            case "webpay_oneclick" -> {
                if (saved != null) {
                    settle(payment, approved);
                } else {
                    // No inscribed card yet: the bank's page inscribes one first.
                    payment.addProperty("token", UUID.randomUUID().toString());
                    payment.addProperty("inscription", true);
                }
            }
            default -> {
                if (token == null) throw error(400, "Faltan los datos de la tarjeta");
                settle(payment, approved);
                if (approved && saved == null) {
                    d.cards.add(obj("id", nextId(d.cards), "user", num(user, "id"), "method", method, "token", token,
                            "masked_number", masked, "card_type", first(str(body, "card_type"),
                                    str(child(body, "mercado_pago"), "card_type"), str(tokenized, "card_type"))));
                }
            }
        }
        d.payments.add(payment);
        return json(r.baseUrl(), payment);
    }

    private void settle(JsonObject payment, boolean approved) {
        payment.addProperty("status", approved ? "paid" : "rejected");
        if (approved) {
            List<JsonObject> targets = "booking".equals(str(payment, "model_payment")) ? d.bookings : d.orders;
            find(targets, "id", num(payment, "param_id")).addProperty("is_paid", true);
        } else {
            payment.getAsJsonArray("errors").add("La transacción fue rechazada por el banco");
        }
    }

    private static JsonObject json(String baseUrl, JsonObject p) {
        JsonObject out = obj("id", num(p, "id"), "resource_uri", "/api/v1/payments/" + num(p, "id") + "/",
                "status", str(p, "status"), "method", str(p, "method"));
        if (str(p, "token") != null) {
            out.add(bool(p, "inscription") ? "webpay_one_click" : "webpay_normal", obj("url",
                    baseUrl + "/webpay/pay/" + num(p, "id") + "/", "token", str(p, "token"), "errors", p.get("errors")));
        }
        return out;
    }

    private static String first(String... values) {
        return Stream.of(values).filter(v -> !blank(v)).findFirst().orElse(null);
    }

    /** PayU's tokenization: a JSONP reply with a token derived from the card, or the error code of bad card data. */
    private Object tokenize(Request r) {
        String number = r.q("_card[number]").replaceAll("[\\s-]", ""), month = r.q("_card[exp_month]"), year = r.q("_card[exp_year]");
        String error = !luhn(number) ? "1" : !current(month, year) ? "2" : r.q("_card[name_card]").isEmpty() ? "3" : null;
        JsonObject reply;
        if (error != null) {
            reply = obj("error_code", error);
        } else {
            String token = UUID.nameUUIDFromBytes((number + "|" + month + "|" + year).getBytes(StandardCharsets.UTF_8)).toString();
            d.cardTokens.put(token, obj("masked_number", "*".repeat(number.length() - 4) + number.substring(number.length() - 4),
                    "card_type", r.q("_card[method]")));
            reply = obj("token", token);
        }
        return r.q("callback") + "(" + reply + ")";
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }

    private static boolean current(String month, String year) {
        try {
            int y = Integer.parseInt(year);
            return !YearMonth.of(y < 100 ? 2000 + y : y, Integer.parseInt(month)).isBefore(YearMonth.now(ZONE));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private Object order(Request r) {
        JsonObject user = r.user();
        int variantId = num(child(r.body, "product_variant"), "id"), quantity = num(r.body, "quantity");
        JsonObject product = need(d.productOfVariant(variantId), "El producto no existe"), variant = variant(product, variantId);
        if (quantity < 1) throw error(400, "La cantidad debe ser al menos 1");
        if (!bool(product, "is_active") || !bool(variant, "is_active")) throw error(400, "El producto no está disponible");
        if (quantity > num(variant, "stock")) throw error(400, "Solo quedan " + num(variant, "stock") + " unidades");
        int id = nextId(d.orders);
        JsonObject delivery = child(r.body, "delivery"), stored = null;
        if (delivery != null) {
            String method = str(delivery, "method");
            if (blank(method) || !d.allows(d.venue(num(product, "venue")), method)) throw error(400, "El local no ofrece esa forma de entrega");
            JsonObject address = null;
            if (method.equals("deliver_at_location")) {
                JsonObject given = child(delivery, "shipping_address");
                if (given == null) throw error(400, "Falta la dirección de entrega");
                address = num(given, "id") == 0 ? addAddress(user, given) : find(d.addresses, "id", num(given, "id"));
                if (address == null || num(address, "user") != num(user, "id")) throw error(404, "La dirección no existe");
            }
            stored = obj("id", id, "method", method, "status", "pending", "shipping_address", address == null ? null : num(address, "id"));
        }
        variant.addProperty("stock", num(variant, "stock") - quantity);
        JsonObject order = obj("id", id, "user", num(user, "id"), "product", num(product, "id"), "variant", variantId,
                "quantity", quantity, "buyer", r.body.get("buyer"), "delivery", stored, "is_paid", false);
        d.orders.add(order);
        return orderJson(r.baseUrl(), order);
    }

    private JsonObject orderJson(String baseUrl, JsonObject o) {
        JsonObject product = find(d.products, "id", num(o, "product")), variant = variant(product, num(o, "variant"));
        int quantity = num(o, "quantity");
        double unit = dbl(variant, "price"), now = variant.has("discounted_price") ? dbl(variant, "discounted_price") : unit;
        JsonObject payment = d.payments.stream()
                .filter(p -> "product_order".equals(str(p, "model_payment")) && num(p, "param_id") == num(o, "id"))
                .reduce((first, second) -> second).orElse(null);
        JsonObject delivery = child(o, "delivery");
        if (delivery != null) {
            JsonObject address = find(d.addresses, "id", str(delivery, "shipping_address"));
            delivery = delivery.deepCopy();
            delivery.add("shipping_address", address == null ? null : addressJson(address));
        }
        return obj("id", num(o, "id"), "quantity", quantity, "product", d.productJson(product, variant),
                "price", price(unit * quantity), "base_price", price(unit), "discounted_price", price(now * quantity),
                "original_price", price(unit * quantity), "final_price", price(now * quantity),
                "saved_money", price((unit - now) * quantity), "is_paid", bool(o, "is_paid"),
                "payment", payment == null ? null : json(baseUrl, payment),
                "payment_method", payment == null ? null : str(payment, "method"), "delivery", delivery, "buyer", o.get("buyer"));
    }

    private JsonObject addAddress(JsonObject user, JsonObject body) {
        String street = str(body, "street_address");
        if (blank(street)) throw error(400, "Falta la dirección");
        boolean first = d.addresses.stream().noneMatch(a -> num(a, "user") == num(user, "id"));
        JsonObject address = obj("id", nextId(d.addresses), "user", num(user, "id"), "street_address", street.trim(),
                "notes", str(body, "notes"), "external_id", null, "is_active", true, "is_default", first);
        d.addresses.add(address);
        return address;
    }

    private JsonObject addressJson(JsonObject a) {
        JsonObject out = a.deepCopy();
        out.add("user", userJson(d.user(num(a, "user"))));
        return out;
    }
}
