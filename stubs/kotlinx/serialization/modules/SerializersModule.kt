// Stand-in for kotlinx.serialization's SerializersModule: the contextual serializers registered by class.
package kotlinx.serialization.modules

import kotlinx.serialization.KSerializer
import kotlin.reflect.KClass

class SerializersModule internal constructor(val contextual: Map<KClass<*>, KSerializer<*>>)

fun SerializersModule(builderAction: SerializersModuleBuilder.() -> Unit): SerializersModule =
  SerializersModule(SerializersModuleBuilder().apply(builderAction).serializers.toMap())
