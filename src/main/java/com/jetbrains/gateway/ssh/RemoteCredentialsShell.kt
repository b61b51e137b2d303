package com.jetbrains.gateway.ssh

/**
 * The user's shell on the host: its executable and family.
 */
data class RemoteCredentialsShell(val executable: String, val type: RemoteCredentialsShellType)
