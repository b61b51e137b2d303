// Stand-in for kotlinx.serialization's SealedClassSerializer: picks the subclass by the "type" discriminator.
package kotlinx.serialization

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlin.reflect.KClass

@InternalSerializationApi
class SealedClassSerializer<T : Any>(
  val serialName: String,
  val baseClass: KClass<T>,
  private val subclasses: Array<KClass<out T>>,
  private val subclassSerializers: Array<KSerializer<out T>>
) : KSerializer<T> {
  @Suppress("UNCHECKED_CAST")
  override fun fromJsonTree(element: JsonElement): T {
    // Fixed "type" key; kotlinx reads Json's classDiscriminator setting instead.
    val tag = (element as? JsonObject)?.get("type")?.asString ?: throw SerializationException("No 'type' discriminator for $serialName in $element")
    val index = subclasses.indexOfFirst { ReflectiveSerializer.serialName(it.java) == tag }
    if (index < 0) throw SerializationException("Unknown '$tag' for $serialName")
    return subclassSerializers[index].fromJsonTree(element) as T
  }

  override fun toJsonTree(value: T, encodeDefaults: Boolean): JsonElement = ReflectiveSerializer.write(value, encodeDefaults)
}
