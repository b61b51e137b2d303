/*
 * Connects a thin client to an unattended IDE backend that is already running on an SSH host. The
 * host's reported projects are narrowed to those whose join link has a jt fragment parameter and
 * whose path equals the requested one. If several match, the user picks one in a dialog. The
 * chosen join link is then opened through the host's SSH tunnel connector. Afterwards, a
 * registry-gated background monitor may watch the backend, and the connection details are
 * registered against the client handle's uid.
 */
package com.jetbrains.gateway.ssh.deploy.methods

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.util.launchLongBackground
import com.intellij.openapi.rd.util.withUiContext
import com.intellij.openapi.util.registry.Registry
import com.intellij.remoteDev.hostStatus.UnattendedHostPerProjectStatus
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.intellij.util.getFragmentParameters
import com.jetbrains.gateway.ssh.ClientOverSshTunnelConnector
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.dialogs.ChooseProjectDialogWrapper
import com.jetbrains.gateway.thinClientLink.LinkedClientManager
import com.jetbrains.gateway.thinClientLink.ThinClientHandle
import com.jetbrains.gateway.thinClientLink.ThinClientSshProjectInfo
import com.jetbrains.rd.util.lifetime.Lifetime
import java.net.URI

object HostConnectionMethods {

  internal val logger = Logger.getInstance(HostConnectionMethods::class.java)

  suspend fun connectToUnattendedHost(lifetime: Lifetime, hostStatus: UnattendedHostStatus, remoteCommandsExecutor: HighLevelHostAccessor, remoteProjectPath: String): ThinClientHandle {
    // Throws if the host status has no project list, so callers must pass a status with projects
    // filled in.
    val projects = hostStatus.projects!!
    val suitableProjects = getSuitableLink(projects, remoteProjectPath)
    val desiredProject: UnattendedHostPerProjectStatus

    desiredProject = if (suitableProjects.isEmpty()) {
      // error throws IllegalStateException, so no connection is attempted when nothing matches.
      error("No suitable projects found on remote.")
    }
    else if (suitableProjects.size > 1) {
      // Several matching projects: let the user pick one, cancelling the dialog aborts the connection
      withUiContext {
        val dialog = ChooseProjectDialogWrapper(suitableProjects)
        if (dialog.showAndGet()) {
          dialog.chosenProject()
        } else {
          return@withUiContext null
        }
      } ?: return ThinClientHandle.getTerminated()
    }
    else {
      suitableProjects.toList().first()
    }
    val tcpJoinLink = URI.create(desiredProject.joinLink)
    val tunnelConnector = remoteCommandsExecutor.hostCommandExecutor.tunnelConnector
    val connector = ClientOverSshTunnelConnector(lifetime, tunnelConnector, tcpJoinLink)
    val clientHandle = connector.connect()

    // Monitoring is off unless this registry key is enabled, and it starts only after connect has
    // produced the handle it watches.
    if (Registry.`is`(backendRestartMonitoringKey)) {
      startBackendRestartMonitoring(
        lifetime = lifetime,
        startingBackendPid = hostStatus.appPid,
        remoteIdePath = hostStatus.idePath,
        remoteProjectPath = remoteProjectPath,
        thinClientHandle = clientHandle,
        remoteCommandsExecutor = remoteCommandsExecutor
      )
    }

    val clientLinkInfo = ThinClientSshProjectInfo(
      remoteCommandsExecutor.hostCommandExecutor.host,
      remoteCommandsExecutor.hostCommandExecutor.user,
      hostStatus.idePath,
      desiredProject.projectPath
    )
    // Records the SSH host, user, backend IDE path and the chosen project's path, keyed by the new
    // handle's uid.
    LinkedClientManager.getInstance().addProjectInfo(clientHandle.uid, clientLinkInfo)
    return clientHandle
  }


  private fun startBackendRestartMonitoring(
    lifetime: Lifetime,
    startingBackendPid: Long,
    remoteIdePath: String,
    remoteProjectPath: String,
    thinClientHandle: ThinClientHandle,
    remoteCommandsExecutor: HighLevelHostAccessor,
  ) {
    // Runs on the connection lifetime, so the monitor's coroutine is cancelled when that lifetime
    // terminates; the coroutine scope itself is passed to the monitor.
    lifetime.launchLongBackground {
      HostConnectionMethodsBackendRestartMonitor(startingBackendPid, lifetime, remoteCommandsExecutor, remoteIdePath, remoteProjectPath, thinClientHandle).invoke(this)
    }
  }

  private fun getSuitableLink(perProject: List<UnattendedHostPerProjectStatus>, remoteProjectPath: String): List<UnattendedHostPerProjectStatus> {
    return perProject
      .filter { projectStatus -> getFragmentParameters(URI.create(projectStatus.joinLink))["jt"] != null }
      .filter { projectStatus -> projectStatus.projectPath == remoteProjectPath }
  }

  private const val backendRestartMonitoringKey = "remoteDev.ssh.backendRestartMonitoring"
  private const val monitoringDefaultTryDelayMs = 5000L
  private const val monitoringDefaultRemainingTries = 13
}
