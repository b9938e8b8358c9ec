// Stand-in for the app's own REST backend (not available here): users and their sessions, credits, devices for push
// notifications, and install/sign-up events.
package io.braneren.bepretty_clientes.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.ZonedDateTime;
import java.util.Locale;

import io.braneren.bepretty_clientes.backend.BackendServer.Request;

import static io.braneren.bepretty_clientes.backend.BackendServer.error;
import static io.braneren.bepretty_clientes.backend.Data.*;

final class Accounts {

    private final Data d;

    Accounts(BackendServer s) {
        d = s.data;
        s.route("POST", "/api/v1/users/login/", r -> {
            JsonObject user = find(d.users, "email", email(str(r.body, "email")));
            if (user == null || !r.text("password", "Falta la contraseña").equals(str(user, "password"))) {
                throw error(401, "Correo o contraseña incorrectos");
            }
            return login(r, user, false);
        });
        s.route("POST", "/api/v1/users/", r -> {
            String email = email(r.text("email", "Falta el correo")), password = r.text("password", "Falta la contraseña");
            if (find(d.users, "email", email) != null) throw error(400, "Ya existe una cuenta con ese correo");
            JsonObject user = obj("id", nextId(d.users), "email", email, "password", password,
                    "first_name", str(r.body, "first_name"), "last_name", str(r.body, "last_name"), "phone", str(r.body, "phone"),
                    "avatar_thumbnail", null, "credits", 0, "favorites", new JsonArray());
            d.users.add(user);
            return login(r, user, true);
        });
        s.route("POST", "/api/v1/users/facebook_login/", r -> {
            String token = r.text("access_token", "Falta el token de Facebook");
            JsonObject user = find(d.users, "facebook_token", token);
            boolean isNew = user == null;
            if (isNew) {
                // Facebook gives no e-mail here; the app asks for it at sign-up.
                user = obj("id", nextId(d.users), "email", null, "first_name", "Usuario", "last_name", "Facebook",
                        "phone", null, "avatar_thumbnail", null, "facebook_token", token, "credits", 0, "favorites", new JsonArray());
                d.users.add(user);
            }
            return login(r, user, isNew);
        });
        s.route("PUT", "/api/v1/users/me/", this::updateProfile);
        s.route("POST", "/api/v1/users/me/password/", r -> {
            JsonObject user = r.user();
            if (!r.text("old_password", "Falta la contraseña actual").equals(str(user, "password"))) {
                throw error(400, "La contraseña actual no es correcta");
            }
            user.addProperty("password", r.text("new_password", "Falta la contraseña nueva"));
            return userJson(user);
        });
        s.route("GET", "/api/v1/users/me/credits/", r -> obj("total_credits", price(dbl(r.user(), "credits"))));
        s.route("POST", "/api/v1/devices/", r -> {
            JsonObject user = r.user();
            String token = r.text("registration_id", "Falta el token del dispositivo");
            // One device per user, and a token belongs to one user.
            d.devices.removeIf(dev -> num(dev, "user") == num(user, "id") || token.equals(str(dev, "registration_id")));
            JsonObject device = obj("registration_id", token, "name", str(r.body, "name"), "version", str(r.body, "version"),
                    "user", num(user, "id"));
            d.devices.add(device);
            return device;
        });
        // The app deletes a device by its token alone, also when the session is over.
        s.route("DELETE", "/api/v1/devices/{token}/", r -> {
            d.devices.removeIf(dev -> r.path("token").equals(str(dev, "registration_id")));
            return null;
        });
        s.route("POST", "/api/v1/lemmonet/events/", r -> {
            String event = r.text("event", "Falta el evento");
            if (!event.equals("install") && !event.equals("signup")) throw error(400, "Evento desconocido: " + event);
            JsonObject user = r.userOrNull();
            JsonObject recorded = obj("event", event, "user_id", str(r.body, "user_id"),
                    "session_user", user == null ? null : num(user, "id"), "created", ISO.format(ZonedDateTime.now(ZONE)));
            d.events.add(recorded);
            return recorded;
        });
    }

    private static String email(String email) {
        return email == null ? null : email.trim().toLowerCase(Locale.ROOT);
    }

    private static JsonObject login(Request r, JsonObject user, boolean isNew) {
        r.login(user);
        return obj("user", userJson(user), "is_new_user", isNew);
    }

    private Object updateProfile(Request r) {
        JsonObject user = r.user();
        String email = email(str(r.body, "email"));
        JsonObject owner = find(d.users, "email", email);
        if (owner != null && owner != user) throw error(400, "Ya existe una cuenta con ese correo");
        for (String key : new String[]{"first_name", "last_name", "phone"}) {
            if (r.body.has(key)) user.add(key, r.body.get(key));
        }
        if (!blank(email)) user.addProperty("email", email);
        return userJson(user);
    }
}
