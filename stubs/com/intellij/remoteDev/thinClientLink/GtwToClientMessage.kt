// Stand-in for the IDE platform's messages from the connector to a linked thin client (JSON with a "type" tag).
package com.intellij.remoteDev.thinClientLink

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.serializer

sealed class GtwToClientMessage {
  @SerialName("GatewayReconnecting")
  object GatewayReconnecting : GtwToClientMessage()

  @SerialName("GatewayClose")
  object GatewayClose : GtwToClientMessage()

  @SerialName("RestartReady")
  object RestartReady : GtwToClientMessage()

  @SerialName("GatewayLogs")
  data class GatewayLogs(val logPath: String) : GtwToClientMessage()

  @SerialName("UpdateLink")
  data class UpdateLink(val link: String, val reconnectIfConnected: Boolean) : GtwToClientMessage()

  companion object {
    @OptIn(InternalSerializationApi::class)
    fun serializer(): KSerializer<GtwToClientMessage> =
      SealedClassSerializer("GtwToClientMessage", GtwToClientMessage::class, arrayOf(GatewayReconnecting::class, GatewayClose::class, RestartReady::class, GatewayLogs::class, UpdateLink::class), arrayOf(serializer<GatewayReconnecting>(), serializer<GatewayClose>(), serializer<RestartReady>(), serializer<GatewayLogs>(), serializer<UpdateLink>()))
  }
}
