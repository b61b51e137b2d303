/*
 * A connector entry that offers to install the GitHub Codespaces plugin. It supplies a fixed icon,
 * plugin id, title, description and documentation page to the base class, which drives the install
 * flow.
 */
package com.jetbrains.gateway.thirdParty

import com.intellij.util.PlatformUtils
import com.jetbrains.gateway.api.GatewayConnectorDocumentationPage
import icons.GatewayCoreIcons
import javax.swing.Icon

class InstallGitHubCodespaces : InstallPluginConnectorBase() {
  override fun getIcon(): Icon {
    return GatewayCoreIcons.Icons.ThirdParty.GithubCodespaces
  }

  override val pluginId: String get() {
    return "com.github.codespaces.jetbrains.gateway"
  }

  /**
   * The entry is shown only when the base-class check passes and the running product is Gateway.
   */
  override fun isAvailable(): Boolean =
    super.isAvailable() && PlatformUtils.isGateway()


  override fun getTitle(): String = "GitHub Codespaces"

  override fun getDescription(): String = "Provides a way to connect to GitHub Codespaces"

  override val externalDocumentationLink: GatewayConnectorDocumentationPage
    get() = GatewayConnectorDocumentationPage("https://docs.github.com/en/github/developing-in-codespaces/using-github-codespaces-in-your-jetbrains-ide")
}
