// Stand-in for the IDE platform's per-project status of a remote-development backend.
package com.intellij.remoteDev.hostStatus

data class UnattendedHostPerProjectStatus(
  val projectName: String = "",
  val projectPath: String,
  val joinLink: String = "",
  val httpLink: String? = null,
  val gatewayLink: String? = null,
)
