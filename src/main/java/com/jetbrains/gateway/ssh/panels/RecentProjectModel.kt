package com.jetbrains.gateway.ssh.panels

import com.intellij.ssh.config.unified.SshConfig
import com.jetbrains.gateway.ssh.InstalledIde
import java.util.Date

/**
 * A project recently opened on a host: where it is, how to reach the host, which backend ran it
 * and when.
 */
data class RecentProjectModel(val projectPath: String, val sshConfig: SshConfig, val ideVersion: InstalledIde, val date: Date)
