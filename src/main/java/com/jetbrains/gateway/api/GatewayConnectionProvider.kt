package com.jetbrains.gateway.api

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.rd.util.launchIOBackground
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Opens connections described by link parameters; registered under the
 * com.jetbrains.gatewayConnectionProvider extension point.
 */
interface GatewayConnectionProvider {
  fun isApplicable(parameters: Map<String, String>): Boolean

  suspend fun connect(parameters: Map<String, String>, requestor: ConnectionRequestor): GatewayConnectionHandle?

  companion object {
    val EP: ExtensionPointName<GatewayConnectionProvider> = ExtensionPointName.create("com.jetbrains.gatewayConnectionProvider")

    /**
     * Connects through the first provider that accepts [parameters], in the background; [callback]
     * gets the handle (null when no provider accepts them or the connection failed) on the event thread.
     */
    fun connect(parameters: Map<String, String>, requestor: ConnectionRequestor, callback: (GatewayConnectionHandle?) -> Unit) {
      // Providers are asked in registration order; the first that accepts wins and the rest are
      // not asked.
      val provider = EP.extensionList.firstOrNull { it.isApplicable(parameters) }
      if (provider == null) {
        logger<GatewayConnectionProvider>().warn("No connection provider accepts $parameters")
        // Even with no provider the callback runs later on the event thread, never within this
        // call.
        ApplicationManager.getApplication().invokeLater { callback(null) }
        return
      }
      // Eternal lifetime: the connect is not cancelled when the caller goes away.
      Lifetime.Eternal.launchIOBackground {
        val handle = try {
          provider.connect(parameters, requestor)
        }
        catch (e: Exception) {
          logger<GatewayConnectionProvider>().warn("Connection through ${provider.javaClass.simpleName} failed", e)
          null
        }
        ApplicationManager.getApplication().invokeLater { callback(handle) }
      }
    }
  }
}
