// Stand-in for kotlinx.serialization's SerializersModuleBuilder.
package kotlinx.serialization.modules

import kotlinx.serialization.KSerializer
import kotlin.reflect.KClass

class SerializersModuleBuilder {
  internal val serializers = mutableMapOf<KClass<*>, KSerializer<*>>()

  fun <T : Any> contextual(kClass: KClass<T>, serializer: KSerializer<T>) {
    // Replaces an earlier serializer; kotlinx throws when it differs.
    serializers[kClass] = serializer
  }
}
