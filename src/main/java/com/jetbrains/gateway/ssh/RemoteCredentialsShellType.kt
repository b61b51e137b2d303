package com.jetbrains.gateway.ssh

/**
 * Shell families that need different command-line forms.
 */
enum class RemoteCredentialsShellType {
  POSIX,
  CSH,
  FISH,
  /**
   * UNKNOWN covers any shell not recognised as one of the families above.
   */
  UNKNOWN
}
