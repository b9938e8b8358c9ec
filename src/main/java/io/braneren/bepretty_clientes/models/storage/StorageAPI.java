/*
 * Keeps the logged-in user and a category map as Gson JSON strings in the private
 * SharedPreferences file "storage". Each save overwrites its key, and each get parses the JSON
 * again, so every call returns a new object.
 */
package io.braneren.bepretty_clientes.models.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.braneren.bepretty_clientes.models.Category;
import io.braneren.bepretty_clientes.models.User;

/**
 * The logged-in user and the known categories, kept on the device.
 */
public class StorageAPI {

    private static final String PREFERENCES = "storage";
    private static final String USER_KEY = "user";
    private static final String CATEGORIES_KEY = "categories";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public StorageAPI(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The stored user, or null when nobody is logged in.
     */
    public User getUser() {
        String json = preferences.getString(USER_KEY, null);
        // Nothing parsed is cached, so changes to the returned User are kept only once passed to
        // saveUser.
        return json == null ? null : gson.fromJson(json, User.class);
    }

    public void saveUser(User user) {
        // apply writes to disk in the background, but SharedPreferences updates its memory copy at
        // once, so a getUser right after sees the new user.
        preferences.edit().putString(USER_KEY, gson.toJson(user)).apply();
    }

    public void deleteUser() {
        preferences.edit().remove(USER_KEY).apply();
    }

    /**
     * The categories by id, or null when none were stored.
     */
    public Map<Integer, Category> getCategoriesHashMap() {
        String json = preferences.getString(CATEGORIES_KEY, null);
        // Gson writes the integer keys as JSON strings; the TypeToken makes it read them back as
        // Integer keys.
        return json == null ? null : gson.<Map<Integer, Category>>fromJson(json, new TypeToken<Map<Integer, Category>>() {}.getType());
    }

    public void saveCategories(List<Category> categories) {
        Map<Integer, Category> byId = new HashMap<>();
        for (Category category : categories) {
            // A later category with the same id replaces an earlier one, so the stored map holds
            // one entry per id.
            byId.put(category.id, category);
        }
        preferences.edit().putString(CATEGORIES_KEY, gson.toJson(byId)).apply();
    }
}
