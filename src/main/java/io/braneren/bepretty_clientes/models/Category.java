/*
 * A Gson-mapped category with public mutable fields, so any holder can rename it. Because equals
 * and hashCode both use id alone, sets and maps treat categories with equal ids but different
 * names as one.
 */
package io.braneren.bepretty_clientes.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A treatment category. Two categories are the same category when their ids match.
 */
public class Category implements Serializable {

    @SerializedName("id")
    @Expose
    public int id;

    @SerializedName("name")
    @Expose
    public String name;

    /**
     * Leaves id at 0 and name null.
     */
    public Category() {
    }

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Category && ((Category) other).id == id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps the hash consistent with equals: equal ids give equal hashes.
        return id;
    }
}
