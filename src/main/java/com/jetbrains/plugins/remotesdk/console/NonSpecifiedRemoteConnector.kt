/*
 * Supplies a placeholder connector whose type is NONE. It has no additional data and an empty
 * connector key, and it never produces credentials. Its name and string form are the localized
 * label of the option.
 */
package com.jetbrains.plugins.remotesdk.console

import com.intellij.remote.RemoteConnectionType
import com.intellij.remote.RemoteConnector
import com.intellij.remote.RemoteCredentials
import com.intellij.util.Consumer
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import kotlin.jvm.JvmField

/**
 * Is used to ask to select a connector, e.g. SSH configuration, on each run configuration
 */
object NonSpecifiedRemoteConnector : RemoteConnector {
  @JvmField
  var ID: String? = null

  override fun getId(): String? {
    return ID
  }

  override fun getName(): String {
    return RemoteSdkBundle.message("remote.connection.settings.option.select.ssh.configuration.on.every.run")
  }

  override fun getAdditionalData(): String? {
    return null
  }

  override fun getType(): RemoteConnectionType {
    return RemoteConnectionType.NONE
  }

  override fun produceRemoteCredentials(remoteCredentialsConsumer: Consumer<in RemoteCredentials>) {
    // The consumer is always given null, so any code using this connector receives no credentials
    // from it.
    remoteCredentialsConsumer.consume(null)
  }

  override fun getConnectorKey(): Any {
    return ""
  }

  /**
   * Returns the localized name, so any string rendering of the object shows the option text.
   */
  override fun toString(): String {
    return name
  }
}
