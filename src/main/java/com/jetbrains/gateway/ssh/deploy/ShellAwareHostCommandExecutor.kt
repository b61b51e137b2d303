package com.jetbrains.gateway.ssh.deploy

import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * An executor that can also run a command through the user's login shell.
 */
interface ShellAwareHostCommandExecutor : HostCommandExecutor {
  /**
   * A login shell reads the user's profile, so PATH matches what an interactive session would see.
   */
  suspend fun executeCommandWithLoginShell(lifetime: Lifetime,
                                           vararg command: ShellArgument,
                                           mergeStderrIntoStdout: Boolean = false,
                                           useTty: Boolean = true): CommandExecutionResultWithParsedStreams
}
