package com.github.kittinunf.fuel.gson

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import java.io.Reader
import java.lang.reflect.Type

class GsonDeserializer<out T : Any>(private val type: Type) : ResponseDeserializable<T> {
    /**
     * T is erased at runtime, so the caller passes its concrete type (a class, or a TypeToken's
     * type for a generic one) and Gson builds that type from it.
     */
    override fun deserialize(reader: Reader) = Gson().fromJson<T>(
            reader, type
    )
}
