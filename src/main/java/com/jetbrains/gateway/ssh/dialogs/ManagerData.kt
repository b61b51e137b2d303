/*
 * Bundles an SSH config, a host accessor and the list of installed IDEs with their projects into
 * one read-only holder.
 */
package com.jetbrains.gateway.ssh.dialogs

import com.intellij.ssh.config.unified.SshConfig
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.InstalledIdeWithProjects

class ManagerData(val sshConfig: SshConfig,
                  val remoteSshCommandsExecutor: HighLevelHostAccessor,
                  val installedIdes: List<InstalledIdeWithProjects>)
