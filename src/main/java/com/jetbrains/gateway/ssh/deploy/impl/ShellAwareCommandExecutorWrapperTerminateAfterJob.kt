/*
 * Terminates a lifetime from a background coroutine launched in that same lifetime, first polling
 * once a second, up to ten times, for the parent job to finish.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import com.intellij.openapi.rd.util.launchNonUrgentBackground
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.delay

internal class ShellAwareCommandExecutorWrapperTerminateAfterJob(private val lifetimeDefinition: LifetimeDefinition, private val parentJobIsDone: () -> Boolean, private val debugString: @NlsSafe String) : (() -> Unit) {
  override operator fun invoke() {
    lifetimeDefinition.launchNonUrgentBackground {
      // Give the parent job up to 10 seconds to finish before terminating
      var countDown = 10

      // Exits early once parentJobIsDone returns true; otherwise countDown reaches 0 after ten
      // one-second delays.
      while (countDown > 0 && !parentJobIsDone()) {
        delay(1000)
        countDown--
      }

      if (!parentJobIsDone()) {
        ShellAwareCommandExecutorWrapper.logger.warn("Job for '${debugString}' is still running 10 seconds after outer lifetime termination; terminating anyway")
      }

      // Runs whether or not the parent job finished, so termination waits at most about ten
      // seconds.
      lifetimeDefinition.terminate()
    }
  }
}
