package com.jetbrains.gateway.ssh

import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

private val jsonSerializerModule = SerializersModule {
  // Registered as contextual so these types resolve through this module when serialized
  // contextually.
  contextual(ProductData::class, ProductData.serializer())
  contextual(ProductBuild::class, ProductBuild.serializer())
  contextual(Download::class, Download.serializer())
}

val jsonFormat = Json {
  prettyPrint = false
  encodeDefaults = false
  // Unknown keys are skipped so extra fields in the products JSON don't fail decoding.
  ignoreUnknownKeys = true
  serializersModule = jsonSerializerModule
}
