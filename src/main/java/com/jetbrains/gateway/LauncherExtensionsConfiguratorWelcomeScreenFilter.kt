/*
 * Accepts an extension when its class name string starts with the package name of
 * GatewayWelcomeTabFactory. The adapter argument is not consulted.
 */
package com.jetbrains.gateway

import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter
import com.jetbrains.gateway.welcomeScreen.GatewayWelcomeTabFactory
import java.util.function.BiPredicate

internal object LauncherExtensionsConfiguratorWelcomeScreenFilter : BiPredicate<String, ExtensionComponentAdapter> {
  override fun test(className: String, adapter: ExtensionComponentAdapter): Boolean {
    val gatewayPackage = GatewayWelcomeTabFactory::class.java.packageName
    return className.startsWith(gatewayPackage)
  }
}
