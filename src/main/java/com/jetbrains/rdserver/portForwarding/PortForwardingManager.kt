package com.jetbrains.rdserver.portForwarding

import com.intellij.openapi.project.Project

/** The host ports of a project that are forwarded to the guests. */
interface PortForwardingManager {
  /**
   * In PortForwardingManagerImpl this is a fresh list sorted by host port.
   */
  val ports: List<ForwardedPortInfo>

  fun forwardPort(info: ForwardedPortInfo)

  fun removePort(hostPort: Int)

  companion object {
    // There is one manager per project, taken from the project's services.
    @JvmStatic
    fun getInstance(project: Project): PortForwardingManager = project.getService(PortForwardingManager::class.java)
  }
}
