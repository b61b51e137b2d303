/*
 * The Gitpod plugin entry follows the same pattern. Its icon, plugin id and documentation page are
 * fixed, while its title and description come from the localized message bundle.
 */
package com.jetbrains.gateway.thirdParty

import com.intellij.util.PlatformUtils
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.GatewayConnectorDocumentationPage
import icons.GatewayCoreIcons

class InstallGitPodConnector : InstallPluginConnectorBase() {
  override fun getIcon() = GatewayCoreIcons.Icons.ThirdParty.Gitpod

  override val pluginId: String get() = "io.gitpod.jetbrains.gateway"

  /**
   * The entry needs both the base-class condition and a running Gateway product.
   */
  override fun isAvailable(): Boolean =
    super.isAvailable() && PlatformUtils.isGateway()

  override fun getTitle(): String = GatewayBundle.message("install.gitpod.title")

  override fun getDescription(): String = GatewayBundle.message("install.gitpod.description")

  override val externalDocumentationLink: GatewayConnectorDocumentationPage
    get() = GatewayConnectorDocumentationPage("https://www.gitpod.io/docs/ides-and-editors/jetbrains-gateway")
}
