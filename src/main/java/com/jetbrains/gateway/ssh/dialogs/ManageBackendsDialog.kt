/*
 * Shows the IDE backends installed on a remote host as a grid with one row per IDE, where each row
 * ends in a delete button. Deleting asks for confirmation and then removes the IDE over SSH. It
 * then drops the IDE from the recent connections, refreshes the caller's recent-projects panel,
 * hides the row and closes thin clients linked to that IDE's projects. The dialog offers only an
 * OK button. An IDE whose product code does not resolve gets no row, and only a warning is logged.
 */
package com.jetbrains.gateway.ssh.dialogs

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.rd.util.launchUnderModalProgress
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.ui.components.JBLabel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.Gaps
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.InstalledIdeWithProjects
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import com.jetbrains.gateway.ssh.SshRecentConnectionsManager
import com.jetbrains.gateway.thinClientLink.LinkedClientManager
import com.jetbrains.gateway.thinClientLink.ThinClientSshProjectInfo
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.SwingConstants
import kotlin.reflect.KFunction

/**
 * updateRecentProjectsPanel is cast to a no-argument function and called after each removal, so it
 * must take no parameters.
 */
class ManageBackendsDialog(private val lifetime: Lifetime, internal val managerStuff: ManagerData, private val updateRecentProjectsPanel: KFunction<Unit>) : DialogWrapper(null) {
  companion object {
    private val logger = Logger.getInstance(ManageBackendsDialog::class.java)
  }

  init {
    // init() builds the content through createCenterPanel, so the constructor properties must
    // already be set, which they are before this block runs.
    init()
    isResizable = false
    title = GatewayBundle.message("ssh.manage.ides")
  }

  override fun createActions(): Array<Action> {
    return arrayOf(okAction)
  }

  private fun createPanel(): DialogPanel {
    val innerPanel = panel {
      row {
        label(GatewayBundle.message("ssh.remove.dialog.ide")).customize(Gaps(0, 10, 0, 0))
        label(GatewayBundle.message("ssh.remove.dialog.build"))
        label(GatewayBundle.message("ssh.remove.dialog.path"))
        // The empty label heads the delete-button column, so the header keeps the same four
        // PARENT_GRID columns as the IDE rows.
        label("").customize(Gaps(0, 0, 0, 10))
      }.layout(RowLayout.PARENT_GRID)
      managerStuff.installedIdes
        .forEach { installedIdeWithProjects ->
          IntelliJPlatformProduct.fromProductCode(installedIdeWithProjects.productInfo.productCode)
            ?.let { product ->
              row {
                cell(JBLabel("${product.ideName} ${installedIdeWithProjects.productInfo.presentableVersion()}", product.icon, SwingConstants.CENTER))
                  .customize(Gaps(0, 10, 0, 10))
                label(installedIdeWithProjects.productInfo.buildNumber.toString()).customize(Gaps(0, 0, 0, 10))
                // The path is shortened for display, while the tooltip keeps the full path.
                label(processPath(installedIdeWithProjects.pathToIde)).resizableColumn()
                  .applyToComponent {
                    toolTipText = installedIdeWithProjects.pathToIde
                  }
                // The row itself is passed so the action can hide it once the IDE has been
                // removed.
                actionButton(createDeleteIdeAction(installedIdeWithProjects, product, this))
                  .customize(Gaps(0, 10, 0, 10))
              }.layout(RowLayout.PARENT_GRID)
            } ?: run { logger.warn("Failed to get product from ${installedIdeWithProjects.productInfo.productCode}") }
        }
    }
    // The outer panel adds the connection header above the list of installed IDEs
    return panel(ManageBackendsDialogContent(this, innerPanel))
  }

  private fun createDeleteIdeAction(ide: InstalledIdeWithProjects, product: IntelliJPlatformProduct,
                                    row: Row): DumbAwareAction {
    return object : DumbAwareAction({ GatewayBundle.message("ssh.manage.ides.remove.action") }, AllIcons.Actions.DeleteTagHover) {
      override fun actionPerformed(e: AnActionEvent) {
        val message = "${product.ideName} ${ide.productInfo.presentableVersion()}"
        logger.info("Removing $message at '${ide.pathToIde}', link: '${ide.linkToIde}'")
        if (MessageDialogBuilder.yesNo(GatewayBundle.message("ssh.remove.ide.title", message), getRemoveMessage(ide)).guessWindowAndAsk()) {
          logger.info("Got user approve to remove")
          lifetime.launchUnderModalProgress(GatewayBundle.message("ssh.removing.ide"), false) {
            val remoteSshCommandsExecutor = managerStuff.remoteSshCommandsExecutor
            // Both the IDE path and its link path are handed to the executor.
            remoteSshCommandsExecutor.removeIde(ide.pathToIde, ide.linkToIde)
          }
          // These steps run only after the user confirmed: recent connections are updated, the row
          // disappears and any open thin clients are closed.
          updateRecentProjects(ide.pathToIde, ide.linkToIde)
          row.visible(false)
          closeClients(ide)
        }
      }

      // For each project with a non-null path, host, user, idePath and projectPath are combined
      // into a ThinClientSshProjectInfo, and a matching linked client, if one is found, is closed.
      // Projects with a null path are skipped.
      fun closeClients(ide: InstalledIdeWithProjects) {
        ide.openedProjects.forEach { statusInfo ->
          val clientHostKeyValue = managerStuff.remoteSshCommandsExecutor.hostCommandExecutor
            .let { it.host to it.user }
          statusInfo.projects?.forEach { project ->
            project.projectPath?.let { projectPath ->
              val projectInfo = ThinClientSshProjectInfo(clientHostKeyValue.first, clientHostKeyValue.second,
                                                         statusInfo.idePath, projectPath)
              LinkedClientManager.getInstance().findByProjectInfo(projectInfo)?.let { link ->
                logger.info("Found thin client '${link.uid}', for $projectInfo")
                link.close()
              }
            }
          }
        }
      }
    }
  }

  /**
   * With no opened projects the text warns that data will be erased; otherwise it counts them,
   * e.g. size 3 gives "IDE has 3 running projects. Stop them…".
   */
  private fun getRemoveMessage(ide: InstalledIdeWithProjects): String {
    val runningProject = when {
      ide.openedProjects.isEmpty() -> {
        "Removing the IDE will erase all the settings and data"
      }
      else -> {
        val prj = when {
          ide.openedProjects.size > 1 -> "${ide.openedProjects.size} running projects"
          else -> "1 running project"
        }
        "IDE has $prj. Stop them and remove all the IDEs settings and data?"
      }
    }
    return runningProject
  }

  /**
   * The text before the first marker is dropped and the marker becomes "~/...", e.g.
   * "/home/u/.cache/JetBrains/RemoteDev/dist/ide1" turns into "~/.../ide1". Any other path is
   * returned unchanged.
   */
  private fun processPath(path: String): String {
    return when {
      path.contains(".cache/JetBrains/RemoteDev/dist") -> {
        path
          .replaceBefore(".cache/JetBrains/RemoteDev/dist", "")
          .replace(".cache/JetBrains/RemoteDev/dist", "~/...")
      }
      else -> {
        path
      }
    }
  }

  private fun updateRecentProjects(idePath: String, linkPath: String) {
    logger.info("Update recent connection ${managerStuff.sshConfig}, idePath: '$idePath', link: '$linkPath'")
    // The stored recent connection is updated first, so the refreshed panel no longer lists the
    // removed IDE.
    SshRecentConnectionsManager.getInstance()
      .removeIDE(managerStuff.sshConfig, idePath, linkPath)
    // The cast works only for a function with no parameters.
    @Suppress("UNCHECKED_CAST")
    (updateRecentProjectsPanel as () -> Unit)()
  }

  override fun createCenterPanel(): JComponent {
    return createPanel()
  }

  override fun getStyle(): DialogStyle {
    return DialogStyle.COMPACT
  }
}
