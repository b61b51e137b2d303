// Stand-in for kotlinx.serialization's JsonBuilder settings.
package kotlinx.serialization.json

import kotlinx.serialization.modules.SerializersModule

class JsonBuilder {
  var prettyPrint: Boolean = false
  var encodeDefaults: Boolean = false
  var ignoreUnknownKeys: Boolean = false
  var serializersModule: SerializersModule = SerializersModule {}
}
