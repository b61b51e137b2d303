/*
 * Asks the remote host over SSH which IDE backends are open and sets the project status flags when
 * this project is open in a matching one. A failed listing or any other exception sets
 * isServerReachable to false. A successful check never sets it.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.RemoteCommandException
import com.jetbrains.gateway.ssh.util.compareProjectPaths
import kotlinx.coroutines.CoroutineScope

internal suspend fun checkProjectStatus(
  projectModel: RecentProjectModel,
  isServerReachable: AtomicBooleanProperty,
  projectStatus: SshRecentConnectionsPanel.ProjectStatus,
) {

  try {
    val sshCredentials = projectModel.sshConfig.copyToCredentials()
    val commandsExecutor = HighLevelHostAccessor.create(sshCredentials, false)
    val runningProjects = try {
      commandsExecutor.getOpenedProjects()
    }
    catch (e: RemoteCommandException) {
      logger<CoroutineScope>().warn(e)
      isServerReachable.set(false)

      return
    }
    // Only backends at the saved IDE path count. With no match, every status flag keeps its value.
    val ides = runningProjects.filter { it.idePath == projectModel.ideVersion.pathToIde }

    if (ides.isEmpty()) return

    for (ide in ides) {
      val recentProjects = ide.projects ?: continue
      val isRunning = recentProjects.any {
        compareProjectPaths(it.projectPath, projectModel.projectPath)
      }
      if (isRunning) {
        projectStatus.isProjectRunning.set(true)
        // If several backends match, the last one's unresponsive and modal flags win.
        projectStatus.isIdeUnresponsive.set(ide.backendUnresponsive)
        projectStatus.isModalDialogOpened.set(ide.modalDialogIsOpened)
      }
    }

  }
  catch (e: Exception) {
    SshRecentConnectionsPanel.logger.error(e)

    isServerReachable.set(false)
  }
}
