/*
 * Accepts an extension only when its id equals the gateway project open processor id. The adapter
 * argument is not consulted.
 */
package com.jetbrains.gateway

import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter
import java.util.function.BiPredicate

internal object LauncherExtensionsConfiguratorProjectOpenProcessorFilter : BiPredicate<String, ExtensionComponentAdapter> {
  override fun test(id: String, adapter: ExtensionComponentAdapter): Boolean {
    return id == "com.jetbrains.gateway.projects.GatewayProjectOpenProcessor"
  }

}
