/*
 * Names a WebServerConfig after a template, adding a bracketed number when a server in the
 * project's grouped deployment configuration already uses that name.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.openapi.project.Project
import com.intellij.util.text.UniqueNameGenerator
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager
import com.jetbrains.plugins.webDeployment.config.WebServerConfig

internal fun WebServerConfig.setUniqueName(project: Project, template: String) {
  val groupedConfigurable = GroupedServersConfigManager.getInstance(project)
  // Servers without a name are skipped, and the names go into a set for fast lookups.
  val names = groupedConfigurable.flattenedServers.mapNotNullTo(HashSet()) { server -> server.name }
  name = UniqueNameGenerator.generateUniqueName("", template, "", " (", ")") { candidateName -> !names.contains(candidateName) }
}
