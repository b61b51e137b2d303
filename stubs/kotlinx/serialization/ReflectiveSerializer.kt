// Stand-in for the serializers kotlinx.serialization generates: maps JSON onto a class's primary constructor by reflection.
package kotlinx.serialization

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

class ReflectiveSerializer<T>(private val type: Type) : KSerializer<T> {
  @Suppress("UNCHECKED_CAST")
  override fun fromJsonTree(element: JsonElement): T = read(type, element) as T

  override fun toJsonTree(value: T, encodeDefaults: Boolean): JsonElement = write(value, encodeDefaults)

  companion object {
    private fun rawClass(type: Type): Class<*> = when (type) {
      is Class<*> -> type
      is ParameterizedType -> type.rawType as Class<*>
      is WildcardType -> rawClass(type.upperBounds[0])
      else -> Any::class.java
    }

    private fun arg(type: Type, i: Int): Type =
      (type as? ParameterizedType)?.actualTypeArguments?.get(i)?.let { if (it is WildcardType) it.upperBounds[0] else it } ?: Any::class.java

    private fun fieldsOf(cls: Class<*>): List<Field> =
      cls.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }

    fun read(type: Type, e: JsonElement?): Any? {
      if (e == null || e is JsonNull) return null
      val cls = rawClass(type)
      try {
        return when {
          cls == String::class.java -> e.asString
          cls == Int::class.java || cls == Integer::class.java -> e.asInt
          cls == Long::class.java || cls == java.lang.Long::class.java -> e.asLong
          cls == Boolean::class.java || cls == java.lang.Boolean::class.java -> e.asBoolean
          cls == Double::class.java || cls == java.lang.Double::class.java -> e.asDouble
          cls.isEnum -> cls.enumConstants.first { (it as Enum<*>).name == e.asString }
          List::class.java.isAssignableFrom(cls) || cls == Collection::class.java || cls == Iterable::class.java ->
            e.asJsonArray.map { read(arg(type, 0), it) }
          Map::class.java.isAssignableFrom(cls) ->
            e.asJsonObject.entrySet().associate { it.key to read(arg(type, 1), it.value) }
          cls == Any::class.java -> e.toString()
          else -> readObject(cls, e.asJsonObject)
        }
      }
      catch (ex: SerializationException) { throw ex }
      catch (ex: Exception) { throw SerializationException("Cannot read ${cls.name} from $e: $ex", ex) }
    }

    private fun readObject(cls: Class<*>, obj: JsonObject): Any {
      val sealed = cls.permittedSubclasses
      if (sealed != null && sealed.isNotEmpty() || java.lang.reflect.Modifier.isAbstract(cls.modifiers)) {
        val tag = obj.get("type")?.asString ?: throw SerializationException("No 'type' discriminator for ${cls.name} in $obj")
        val sub = (sealed ?: emptyArray()).firstOrNull { serialName(it) == tag }
                  ?: throw SerializationException("Unknown '${tag}' for ${cls.name}")
        return readObject(sub, obj)
      }
      // a Kotlin object is its single instance
      cls.declaredFields.firstOrNull { it.name == "INSTANCE" && Modifier.isStatic(it.modifiers) && it.type == cls }?.let { return it.get(null) }
      val fields = fieldsOf(cls)
      val types = fields.map { it.type }
      val ctor = cls.declaredConstructors.firstOrNull { it.parameterTypes.toList() == types }
                 ?: throw SerializationException("No primary constructor for ${cls.name}")
      val defaults = cls.declaredConstructors.firstOrNull {
        it.isSynthetic && it.parameterCount == types.size + 2 && it.parameterTypes.toList().subList(0, types.size) == types
      }
      var mask = 0
      // Keys that match no field are skipped; kotlinx.serialization's Json rejects them unless
      // ignoreUnknownKeys is set.
      val args = fields.mapIndexed { i, f ->
        val key = f.getAnnotation(SerialName::class.java)?.value ?: f.name
        if (!obj.has(key)) {
          mask = mask or (1 shl i)
          zero(f.type)
        }
        else read(f.genericType, obj.get(key)) ?: zero(f.type)
      }
      return construct(ctor, defaults, args, mask, cls)
    }

    private fun construct(ctor: Constructor<*>, defaults: Constructor<*>?, args: List<Any?>, mask: Int, cls: Class<*>): Any {
      try {
        // With no defaults constructor, missing keys or JSON nulls pass 0, false or null;
        // kotlinx.serialization throws instead.
        if (mask != 0 && defaults != null) {
          defaults.isAccessible = true
          return defaults.newInstance(*args.toTypedArray(), mask, null)
        }
        ctor.isAccessible = true
        return ctor.newInstance(*args.toTypedArray())
      }
      catch (e: java.lang.reflect.InvocationTargetException) {
        throw SerializationException("Cannot create ${cls.name}: ${e.targetException.message}", e.targetException)
      }
    }

    private fun zero(t: Class<*>): Any? = when (t) {
      Int::class.javaPrimitiveType -> 0
      Long::class.javaPrimitiveType -> 0L
      Boolean::class.javaPrimitiveType -> false
      Double::class.javaPrimitiveType -> 0.0
      else -> null
    }

    fun serialName(cls: Class<*>): String = cls.getAnnotation(SerialName::class.java)?.value ?: cls.name

    fun write(value: Any?, encodeDefaults: Boolean): JsonElement = when (value) {
      null -> JsonNull.INSTANCE
      is String -> JsonPrimitive(value)
      is Number -> JsonPrimitive(value)
      is Boolean -> JsonPrimitive(value)
      is Enum<*> -> JsonPrimitive(value.name)
      is Iterable<*> -> JsonArray().apply { value.forEach { add(write(it, encodeDefaults)) } }
      is Map<*, *> -> JsonObject().apply { value.forEach { (k, v) -> add(k.toString(), write(v, encodeDefaults)) } }
      else -> JsonObject().apply {
        val cls = value.javaClass
        if (cls.isAnnotationPresent(SerialName::class.java)) addProperty("type", serialName(cls))
        for (f in fieldsOf(cls)) {
          f.isAccessible = true
          val v = f.get(value)
          // encodeDefaults=false drops only null fields here; kotlinx.serialization drops
          // properties equal to their declared default.
          if (v == null && !encodeDefaults) continue
          add(f.getAnnotation(SerialName::class.java)?.value ?: f.name, write(v, encodeDefaults))
        }
      }
    }
  }
}
