// Stand-in for kotlinx.serialization's serializer<T>() lookup and the reified string format helpers.
@file:OptIn(ExperimentalStdlibApi::class)

package kotlinx.serialization

import kotlinx.serialization.json.Json
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

/**
 * Reflective, unlike kotlinx's plugin-generated serializers.
 */
inline fun <reified T> serializer(): KSerializer<T> = ReflectiveSerializer(typeOf<T>().javaType)

inline fun <reified T> Json.decodeFromString(string: String): T = decodeFromString(serializer<T>(), string)

inline fun <reified T> Json.encodeToString(value: T): String = encodeToString(serializer<T>(), value)
