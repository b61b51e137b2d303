// Stand-in for the IDE platform's messages from a linked thin client to the connector.
package com.intellij.remoteDev.thinClientLink

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.serializer

sealed class ClientToGtwMessage {
  @SerialName("Ping")
  object Ping : ClientToGtwMessage()

  @SerialName("ClientClosing")
  object ClientClosing : ClientToGtwMessage()

  @SerialName("ClientRestart")
  object ClientRestart : ClientToGtwMessage()

  @SerialName("ClientAsksLogs")
  object ClientAsksLogs : ClientToGtwMessage()

  @SerialName("ProjectOpenFailed")
  data class ProjectOpenFailed(val exitCode: Int) : ClientToGtwMessage()

  companion object {
    @OptIn(InternalSerializationApi::class)
    fun serializer(): KSerializer<ClientToGtwMessage> =
      SealedClassSerializer("ClientToGtwMessage", ClientToGtwMessage::class, arrayOf(Ping::class, ClientClosing::class, ClientRestart::class, ClientAsksLogs::class, ProjectOpenFailed::class), arrayOf(serializer<Ping>(), serializer<ClientClosing>(), serializer<ClientRestart>(), serializer<ClientAsksLogs>(), serializer<ProjectOpenFailed>()))
  }
}
