package com.github.kittinunf.fuel.gson

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Reader

class GsonDeserializer<out T : Any> : ResponseDeserializable<T> {
    /**
     * T is erased at runtime, so this TypeToken captures only the type variable; Gson cannot
     * resolve the concrete class from it.
     */
    override fun deserialize(reader: Reader) = Gson().fromJson<T>(
            reader, object : TypeToken<T>() {}.type
    )
}
