package com.jetbrains.gateway.ssh

/**
 * Thrown when a command must run through a login shell of a family that cannot be driven.
 */
class UnsupportedShellException(val shell: RemoteCredentialsShell) : Exception("Unsupported shell: ${shell.executable} (${shell.type})")
