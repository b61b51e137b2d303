package com.jetbrains.gateway.ssh.util

import com.intellij.openapi.diagnostic.logger

class SshConfigCreationUtil {
  companion object {
    /**
     * Shared logger, kept in the companion so it is created once per class.
     */
    val LOG = logger<SshConfigCreationUtil>()
  }
}
