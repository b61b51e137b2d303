/*
 * Maps a shell executable path to a shell type by its ending, ignoring case: /usr/bin/tcsh gives
 * CSH, and /bin/zsh falls back to POSIX.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import com.jetbrains.gateway.ssh.RemoteCredentialsShellType

internal object ShellAwareCommandExecutorWrapperShellTypeFromPath : ((String) -> RemoteCredentialsShellType) {
  override operator fun invoke(path: String) = if (path.endsWith("fish", ignoreCase = true))
    RemoteCredentialsShellType.FISH
  else if (path.endsWith("csh", ignoreCase = true))
    RemoteCredentialsShellType.CSH
  else
    RemoteCredentialsShellType.POSIX
}
