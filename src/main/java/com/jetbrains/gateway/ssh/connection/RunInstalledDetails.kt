package com.jetbrains.gateway.ssh.connection

/**
 * What a link needs to run an already installed backend: the SSH entry, the backend and the project.
 */
data class RunInstalledDetails(val sshId: String, val idePath: String, val projectPath: String)
