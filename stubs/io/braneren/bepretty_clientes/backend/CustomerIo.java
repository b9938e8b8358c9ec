// Stand-in for Customer.io's track API (not available here): the four calls that the app's CustomerIORestService makes,
// each kept with its customer id, the site id of its basic authentication and its body.
package io.braneren.bepretty_clientes.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import io.braneren.bepretty_clientes.backend.BackendServer.Request;

import static io.braneren.bepretty_clientes.backend.BackendServer.error;
import static io.braneren.bepretty_clientes.backend.Data.*;

final class CustomerIo {

    private final List<JsonObject> calls;

    CustomerIo(BackendServer s) {
        calls = s.data.customerIoCalls;
        s.route("PUT", "/api/v1/customers/{id}", r -> keep(r, "identify", r.path("id")));
        s.route("POST", "/api/v1/customers/{id}/events", r -> {
            r.text("name", "Falta el nombre del evento");
            return keep(r, "track", r.path("id"));
        });
        s.route("PUT", "/api/v1/customers/{id}/devices", r -> {
            if (blank(str(child(r.body, "device"), "id"))) throw error(400, "Falta el id del dispositivo");
            return keep(r, "device", r.path("id"));
        });
        s.route("POST", "/push/events", r -> {
            r.text("delivery_id", "Falta el envío");
            r.text("event", "Falta el evento");
            return keep(r, "push", null);
        });
    }

    /** Keeps the call and answers it as Customer.io does, with an empty object; without basic authentication, 401. */
    private JsonObject keep(Request r, String call, String customer) {
        String authorization = r.header("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) throw error(401, "Falta la autenticación");
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        calls.add(obj("call", call, "customer", customer, "site", credentials.split(":", 2)[0], "body", r.body));
        return new JsonObject();
    }
}
