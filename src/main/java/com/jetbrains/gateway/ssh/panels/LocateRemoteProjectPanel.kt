package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.rd.util.launchIOBackground
import com.intellij.openapi.rd.util.withUiContext
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.intellij.util.ui.UIUtil
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.CachingProductsJsonWrapper
import com.jetbrains.gateway.ssh.HostDeployInputs
import com.jetbrains.gateway.ssh.IdeInfo
import com.jetbrains.gateway.ssh.IdeStatus
import com.jetbrains.gateway.ssh.IdeWithStatus
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import com.jetbrains.gateway.ssh.SshMultistagePanelContext
import com.jetbrains.gateway.ssh.deploy.DeployTargetInfo
import com.jetbrains.gateway.ssh.getIdeToShow
import com.jetbrains.gateway.ssh.util.validateRemotePath
import com.jetbrains.gateway.welcomeScreen.MultistagePanel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.net.URI
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList

/**
 * Second stage of the SSH wizard: picks the backend (installed on the host or downloadable) and the
 * project folder on the host, and completes the deploy inputs with them.
 */
class LocateRemoteProjectPanel : MultistagePanel<SshMultistagePanelContext> {
  private val propertyGraph = PropertyGraph()
  private val projectPathProperty = propertyGraph.property("")
  private val ideModel = CollectionComboBoxModel<IdeWithStatus>(ArrayList())
  /**
   * A single space gives the label its height before any status text arrives, so the form does not
   * shift when it does.
   */
  private val statusLabel = JLabel(" ")
  /**
   * Replaced on every entry, so a load started earlier cannot fill the list after a newer one.
   */
  private var loading = LifetimeDefinition()

  private val component = panel {
    row(GatewayBundle.message("ssh.locate.ide")) {
      comboBox(ideModel, object : ColoredListCellRenderer<IdeWithStatus?>() {
        override fun customizeCellRenderer(list: JList<out IdeWithStatus?>, value: IdeWithStatus?, index: Int, selected: Boolean, hasFocus: Boolean) {
          if (value == null) return
          val where = if (value.status == IdeStatus.ALREADY_INSTALLED) GatewayBundle.message("ssh.locate.ide.installed")
                      else GatewayBundle.message("ssh.locate.ide.download")
          append("${value.product.ideName} ${value.presentableVersion} (${value.buildNumber}, $where)")
        }
      }).horizontalAlign(HorizontalAlign.FILL).resizableColumn()
    }
    row(GatewayBundle.message("ssh.locate.project")) {
      textField().bindText(projectPathProperty).horizontalAlign(HorizontalAlign.FILL).resizableColumn()
    }
    row { cell(statusLabel) }
  }.apply {
    isOpaque = false
    // The insets are top 20, left 24, bottom 5, right 24.
    border = BorderFactory.createEmptyBorder(20, 24, 5, 24)
  }

  override fun init(context: SshMultistagePanelContext, canGoBackAndForthConsumer: (canBack: Boolean, canForward: Boolean) -> Unit) {}

  override fun getComponent(context: SshMultistagePanelContext): JComponent = component

  override fun shouldSkip(context: SshMultistagePanelContext, isForward: Boolean): Boolean = false

  override fun forwardButtonText(): String = GatewayBundle.message("ssh.locate.start")

  /** Lists the host's installed backends and the downloadable ones; the project folder starts at the home folder. */
  override fun onEnter(context: SshMultistagePanelContext, isForward: Boolean) {
    // Without a host accessor nothing is loaded, and the list and label keep their earlier
    // content.
    val accessor = context.hostAccessor ?: return
    // Cancels a load still running from an earlier visit.
    loading.terminate()
    loading = LifetimeDefinition()
    statusLabel.text = GatewayBundle.message("ssh.locate.loading")
    loading.launchIOBackground {
      try {
        val installed = accessor.getInstalledIDEs()
        val os = accessor.guessOs()
        // Asks for the downloadable backends of every product for the host's OS and joins them
        // into one list.
        val available = IntelliJPlatformProduct.values().flatMap { CachingProductsJsonWrapper.getInstance().getAvailableIdes(it, os) }
        val ides = getIdeToShow(installed, available).sorted()
        val home = accessor.getHomeDir()
        // The Swing model and label are changed only on the UI thread.
        withUiContext {
          ideModel.removeAll()
          ideModel.add(ides)
          // Picks the first entry, or null when the list is empty.
          ideModel.selectedItem = ides.firstOrNull()
          // A path already typed is kept when the stage is entered again; otherwise the context's
          // path is used, or the home folder.
          if (projectPathProperty.get().isEmpty()) projectPathProperty.set(context.remoteProjectPath ?: home)
          statusLabel.text = if (ides.isEmpty()) GatewayBundle.message("ssh.locate.no.ides") else " "
        }
      }
      catch (e: Exception) {
        // On failure the error is logged and its message shown, while the list keeps its earlier
        // entries.
        logger<LocateRemoteProjectPanel>().warn(e)
        withUiContext { statusLabel.text = e.message ?: e.toString() }
      }
    }
  }

  override suspend fun onGoingToLeave(context: SshMultistagePanelContext, isForward: Boolean): Boolean {
    // Going back needs no checks.
    if (!isForward) return true
    // Without a host accessor the wizard cannot go forward.
    val accessor = context.hostAccessor ?: return false
    val ide = ideModel.selected
    if (ide == null) {
      statusLabel.text = GatewayBundle.message("ssh.locate.no.ide.selected")
      return false
    }
    val validation = validateRemotePath(projectPathProperty.get(), accessor)
    val projectPath = validation.getPathOrNull()
    if (projectPath == null) {
      statusLabel.foreground = UIUtil.getErrorForeground()
      statusLabel.text = validation.getErrorOrNull()
      return false
    }
    val ideInfo = IdeInfo(ide.product, ide.buildNumber)
    // An installed entry must carry pathOnHost and a downloadable one a download link; the !!
    // throws if either is missing.
    val target = if (ide.status == IdeStatus.ALREADY_INSTALLED) DeployTargetInfo.NoDeploy(ide.pathOnHost!!, ideInfo)
                 else DeployTargetInfo.DeployWithDownload(URI(ide.download!!.link), null, ideInfo)
    // deployData must be WithDeployedWorker at this stage, otherwise the cast throws.
    context.deployData = (context.deployData as HostDeployInputs.WithDeployedWorker).upgrade(projectPath, target)
    return true
  }
}
