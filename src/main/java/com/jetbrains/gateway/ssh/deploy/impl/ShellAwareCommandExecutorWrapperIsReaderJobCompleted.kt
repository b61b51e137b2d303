/*
 * A no-argument predicate reporting whether the given reader coroutine job has completed.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import kotlinx.coroutines.Job

internal class ShellAwareCommandExecutorWrapperIsReaderJobCompleted(
  private val readerJob: Job
) : (() -> Boolean) {
  override fun invoke() = readerJob.isCompleted
}
