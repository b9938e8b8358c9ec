/*
 * A Gson factory that takes over only SearchObject and returns null for every other type, so Gson
 * moves on to its next factory. Reading buffers the whole value as a JsonElement, then hands it to
 * the venue or service delegate chosen by its match_type. Writing picks the delegate by the
 * object's runtime class.
 */
package io.braneren.bepretty_clientes.network

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.braneren.bepretty_clientes.models.SearchObject
import io.braneren.bepretty_clientes.models.SearchObjectService
import io.braneren.bepretty_clientes.models.SearchObjectVenue

/**
 * Reads each search result as the type its "match_type" names.
 */
class ItemTypeAdapterFactory : TypeAdapterFactory {

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        if (type.rawType != SearchObject::class.java) return null
        val elementAdapter = gson.getAdapter(JsonElement::class.java)
        // getDelegateAdapter skips this factory, so the subtype adapters are Gson's own and don't
        // call back into this one.
        val venueAdapter = gson.getDelegateAdapter(this, TypeToken.get(SearchObjectVenue::class.java))
        val serviceAdapter = gson.getDelegateAdapter(this, TypeToken.get(SearchObjectService::class.java))

        @Suppress("UNCHECKED_CAST")
        return object : TypeAdapter<SearchObject>() {
            override fun write(out: JsonWriter, value: SearchObject?) {
                when (value) {
                    is SearchObjectService -> serviceAdapter.write(out, value)
                    is SearchObjectVenue -> venueAdapter.write(out, value)
                    else -> out.nullValue()
                }
            }

            override fun read(reader: JsonReader): SearchObject? {
                val json = elementAdapter.read(reader)
                // A value that isn't an object, such as a JSON null, reads as null.
                if (!json.isJsonObject) return null
                // A match_type other than "service" or "venue", such as "category", gives null, so
                // that result becomes a null entry in the page's list.
                return when (json.asJsonObject.get("match_type")?.asString) {
                    "service" -> serviceAdapter.fromJsonTree(json)
                    "venue" -> venueAdapter.fromJsonTree(json)
                    else -> null
                }
            }
        } as TypeAdapter<T>
    }
}
