/*
 * Holds a user as the backend sends it; Gson maps each field through its @SerializedName key, and
 * StorageAPI keeps it as JSON on the device.
 */
package io.braneren.bepretty_clientes.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {

    @SerializedName("id")
    @Expose
    public int id;

    @SerializedName("email")
    @Expose
    public String email;

    @SerializedName("first_name")
    @Expose
    public String first_name;

    @SerializedName("last_name")
    @Expose
    public String last_name;

    @SerializedName("phone")
    @Expose
    public String phone;

    @SerializedName("avatar_thumbnail")
    @Expose
    public String avatar_thumbnail;

    public String getFullName() {
        // A null part becomes empty and trim drops the extra space, so a first name alone comes
        // back without a trailing space, and both null give an empty string.
        return ((first_name == null ? "" : first_name) + " " + (last_name == null ? "" : last_name)).trim();
    }

    public String getUserProfileAvatarThumbnail() {
        return avatar_thumbnail;
    }
}
