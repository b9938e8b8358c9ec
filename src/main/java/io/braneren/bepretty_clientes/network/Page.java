/*
 * Gson fills meta and objects from a list reply. hasNextPage depends only on whether meta.next is
 * present, and nextPage builds the following slice from the reply's own limit and offset.
 */
package io.braneren.bepretty_clientes.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest;

/**
 * One page of a list reply: {"meta": {"limit", "offset", "total_count", "next"}, "objects": [...]}.
 */
public class Page<T> {

    @SerializedName("meta")
    private Meta meta;

    @SerializedName("objects")
    private List<T> objects;

    public Page(Meta meta, List<T> objects) {
        this.meta = meta;
        this.objects = objects;
    }

    public List<T> getElements() {
        return objects;
    }

    public boolean hasNextPage() {
        // Needs meta, which Gson leaves null when the reply has no "meta" key.
        return meta.next != null;
    }

    public PageRequest nextPage() {
        // With limit 20 and offset 40, the next request asks for limit 20 and offset 60.
        return new PageRequest(meta.limit, meta.offset + meta.limit);
    }

    public static class Meta {
        @SerializedName("limit")
        int limit;
        @SerializedName("offset")
        int offset;
        @SerializedName("total_count")
        int totalCount;
        @SerializedName("next")
        String next;

        public Meta(int limit, int offset, int totalCount, String next) {
            this.limit = limit;
            this.offset = offset;
            this.totalCount = totalCount;
            this.next = next;
        }
    }
}
