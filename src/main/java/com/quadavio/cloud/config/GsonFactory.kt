/*
 * Holds one shared Gson that embeds org.json JSONObject values as raw JSON, plus reified helpers
 * for parsing and serializing.
 */
package com.quadavio.cloud.config

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import org.json.JSONArray
import org.json.JSONObject

object GsonFactory {

    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(JSONObject::class.java, JSONObjectAdapter())
        .create()

    /**
     * This uses the erased class of T, so a generic target such as List<Foo> gets untyped
     * elements, and Gson returns null for empty input.
     */
    inline fun <reified T> fromJson(json: String): T? {
        return gson.fromJson(json, T::class.java)
    }

    inline fun <reified T> toJson(value: T): String {
        return gson.toJson(value)
    }

    /**
     * The inline reified T lets the TypeToken keep the element type; the resulting JSON text is
     * then reparsed into an org.json JSONArray.
     */
    inline fun <reified T> toJsonList(value: List<T>): JSONArray {
        val type = object : TypeToken<List<T>>() {}.type
        return JSONArray(gson.toJson(value, type))
    }

    private class JSONObjectAdapter : TypeAdapter<JSONObject>() {
        override fun write(out: JsonWriter, value: JSONObject?) {
            if (value == null) {
                out.nullValue()
            } else {
                out.jsonValue(value.toString())
            }
        }

        /**
         * Any non-object value, such as an array or a number, is consumed whole and read as null.
         */
        override fun read(reader: JsonReader): JSONObject? {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            val element = JsonParser.parseReader(reader)
            return if (element.isJsonObject) {
                JSONObject(element.toString())
            } else {
                null
            }
        }
    }
}
