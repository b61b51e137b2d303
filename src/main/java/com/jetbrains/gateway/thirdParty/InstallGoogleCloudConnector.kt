/*
 * A connector entry for installing the Google Cloud Workstations plugin, available only inside
 * Gateway. Unlike the other entries, it also sets its own connector id and adds a group of link
 * actions.
 */
package com.jetbrains.gateway.thirdParty

import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.util.PlatformUtils
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.GatewayConnectorDocumentationPage
import icons.GatewayCoreIcons

// it works only with gateway app
class InstallGoogleCloudConnector : InstallPluginConnectorBase() {
  override fun getIcon() = GatewayCoreIcons.Icons.ThirdParty.GoogleCloud
  /**
   * When the system property is set, its value replaces the default plugin id; otherwise the fixed
   * id is used.
   */
  override val pluginId: String get() = System.getProperty("gtw.fake.google.cloud.id") ?: "com.google.cloud.workstations.ide.jetbrains.connector"
  override fun isAvailable(): Boolean =
    super.isAvailable() && PlatformUtils.isGateway()

  /**
   * It replaces the base class's connector id with a fixed string.
   */
  override fun getConnectorId(): String = "google.cloud.connector"

  override fun getTitle() = GatewayBundle.message("install.google.cloud.title")
  override fun getDescription(): String = GatewayBundle.message("install.google.cloud.description")
  override val externalDocumentationLink: GatewayConnectorDocumentationPage
    get() = GatewayConnectorDocumentationPage("https://cloud.google.com/workstations/docs/")

  /**
   * Each call builds a new group with two link actions, one for the documentation and one for the
   * privacy notice, labelled from the message bundle.
   */
  override fun getAdditionalActions(): DefaultActionGroup {
    return DefaultActionGroup(
      OpenLinkAction(GatewayBundle.message("google.documentation.text"), "https://cloud.google.com/workstations/docs/"),
      OpenLinkAction(GatewayBundle.message("google.privacy.text"), "https://cloud.google.com/terms/cloud-privacy-notice")
    )
  }
}
