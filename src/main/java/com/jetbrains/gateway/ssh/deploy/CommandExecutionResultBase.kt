package com.jetbrains.gateway.ssh.deploy

import com.intellij.openapi.util.UserDataHolder
import com.jetbrains.rd.util.lifetime.Lifetime
import java.time.Duration

/**
 * Exit code, liveness and lifetime describe one command run; await reports whether it finished
 * within the timeout, and kill may be forcible.
 */
interface CommandExecutionResultBase {
  /**
   * Command line text of this execution.
   */
  val commandLine: String

  /**
   * Lifetime for the command execution
   */
  val lifetime: Lifetime

  /**
   * Whether the process is still running
   */
  val isAlive: Boolean

  /**
   * The exit code of the command, otherwise null
   */
  val exitCode: Int?

  /**
   * Await for the command to finish within the given timeout
   */
  suspend fun await(timeout: Duration): Boolean

  /**
   * Kill the command if it is possible
   *
   * @param force whether to kill the process forcibly
   */
  suspend fun kill(force: Boolean)

  /**
   * Additional UserData for the CommandExecutor
   */
  val userData: UserDataHolder
}
