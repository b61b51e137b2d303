/*
 * Offers a Gateway connector that installs one plugin, chosen by id, when that id is listed in a
 * shared set and the plugin is not yet installed. Its view is an action that opens a modal
 * progress task which cannot be cancelled. That task runs off the UI thread and looks up a
 * descriptor, first on the configured custom plugin hosts and then on Marketplace. It then
 * downloads the plugin, reports the result and refreshes the Gateway UI. If no descriptor or no
 * compatible version is found, it logs a warning, shows an error dialog queued on the UI thread
 * and skips the download.
 */
package com.jetbrains.gateway.thirdParty

import com.intellij.ide.IdeBundle
import com.intellij.ide.plugins.PluginEnabler
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.plugins.PluginManagerMain
import com.intellij.ide.plugins.PluginNode
import com.intellij.ide.plugins.RepositoryHelper
import com.intellij.ide.plugins.marketplace.MarketplaceRequests
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.updateSettings.impl.UpdateSettings
import com.intellij.util.application
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.api.GatewayConnectorAction
import com.jetbrains.gateway.api.GatewayConnectorDocumentationPage
import com.jetbrains.gateway.api.GatewayConnectorView
import com.jetbrains.gateway.api.GatewayUI
import com.jetbrains.gateway.statistics.GatewayUsagesCollector.PluginInstallationResult
import com.jetbrains.gateway.statistics.GatewayUsagesCollector.reportInstallPlugin
import com.jetbrains.rd.util.getLogger
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.warn

abstract class InstallPluginConnectorBase : GatewayConnector {
  companion object {
    /**
     * Shared by every subclass. A connector is offered only when its id is in this set, so an id
     * missing here hides the connector whether or not the plugin is installed.
     */
    val availablePluginIds = mutableSetOf<String>()
  }

  abstract val pluginId: String
  abstract val externalDocumentationLink: GatewayConnectorDocumentationPage

  /**
   * True only when the id is in the set and PluginId.findId resolves it to a plugin that is not
   * installed. A null lookup makes the == true check fail.
   */
  override fun isAvailable(): Boolean {
    return availablePluginIds.contains(pluginId) &&
           PluginId.findId(pluginId)?.let {
             // Allow to install plugin only if it is not loaded into the current idea
             !PluginManagerCore.isPluginInstalled(it)
           } == true
  }

  final override fun getActionText(): String {
    return GatewayBundle.message("plugin.install")
  }

  final override fun getDocumentationAction(): GatewayConnectorDocumentationPage {
    return externalDocumentationLink
  }

  final override fun getTitleAdornment(): Nothing? {
    return null
  }

  /**
   * The view is an action: invoking it blocks the UI with a modal progress dialog while
   * installPlugin runs on a background thread.
   */
  final override fun createView(lifetime: Lifetime): GatewayConnectorView {
    return object : GatewayConnectorAction {
      override fun invoke() {
        val title = IdeBundle.message("dialog.title.installing.plugin", getTitle())
        ProgressManager.getInstance().run(object : Task.Modal(null, title, false /* do not allow to cancel the task */) {
          override fun run(indicator: ProgressIndicator) = installPlugin(indicator)
        })
      }
    }
  }

  private fun installPlugin(indicator: ProgressIndicator) {
    // Descriptor lookup loads plugin lists from remote repositories, so it must not run on the
    // event dispatch thread.
    application.assertIsNonDispatchThread()

    // Nothing to install if the plugin descriptor can not be loaded
    val pluginDescriptor = loadPluginDescriptor(indicator) ?: return

    // The callback receives the outcome, reports it under the plugin's id and refreshes Gateway's
    // view, whether the download succeeded or failed.
    PluginManagerMain.downloadPlugins(
      listOf(pluginDescriptor),
      emptyList(),
      true,
      null,
      PluginEnabler.getInstance(),
      ModalityState.defaultModalityState(),
    ) { success: Boolean ->
      val installationResult = if (success) PluginInstallationResult.Success else PluginInstallationResult.Error
      reportInstallPlugin(pluginDescriptor.pluginId, installationResult)

      // Refresh the view after installing a plugin
      GatewayUI.getInstance().resetEx()

      // Restarting the Idea if needed
      if (!success && PluginManagerConfigurable.showRestartDialog() == Messages.YES) {
        ApplicationManagerEx.getApplicationEx().restart(true)
      }
    }
  }

  /**
   * Each custom host is tried in turn, and the first host that lists exactly one plugin with this
   * id wins. With singleOrNull, zero or duplicate matches on a host both fall through to the next
   * host, and then to Marketplace.
   */
  private fun loadPluginDescriptor(indicator: ProgressIndicator): PluginNode? {
    // Try load plugin from customPlugins
    UpdateSettings.getInstance().pluginHosts.forEach { pluginHost ->
      RepositoryHelper.loadPlugins(pluginHost, null, indicator)
        .singleOrNull { plugin -> plugin.pluginId.idString == pluginId }
        ?.let { return it }
    }

    // Try load plugin from Marketplace
    val marketplacePluginId = MarketplaceRequests.getInstance().getMarketplacePlugins(indicator).singleOrNull { plugin ->
      plugin.idString == pluginId
    } ?: run {
      getLogger<InstallPluginConnectorBase>().warn { "Can not find plugin '$pluginId' in marketplace" }
      // The dialog is queued with invokeLater because this method runs on the background task
      // thread.
      application.invokeLater {
        Messages.showErrorDialog(
          GatewayBundle.message("install.plugin.missing.descriptor.message", getTitle()),
          GatewayBundle.message("install.plugin.error.title")
        )
      }
      return null
    }
    // Resolves the latest descriptor compatible with this IDE. An empty result is reported as
    // IncompatibleVersion rather than Error.
    val pluginDescriptor = MarketplaceRequests.loadLastCompatiblePluginDescriptors(
      setOf(marketplacePluginId)
    ).firstOrNull() ?: run {
      getLogger<InstallPluginConnectorBase>().warn { "Can not download plugin '$pluginId' from marketplace" }
      reportInstallPlugin(marketplacePluginId, PluginInstallationResult.IncompatibleVersion)
      application.invokeLater {
        Messages.showErrorDialog(
          GatewayBundle.message("install.plugin.missing.plugin.message", getTitle()),
          GatewayBundle.message("install.plugin.error.title")
        )
      }
      return null
    }
    return pluginDescriptor
  }
}
