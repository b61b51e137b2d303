/*
 * Checks an SSH connection inside a cancellable modal progress task and stores any
 * RemoteSdkException from the check, so the caller can rethrow it later through
 * checkConnectionResult once the task has finished.
 */
package com.jetbrains.plugins.remotesdk

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteSdkException
import com.intellij.ssh.ConnectionBuilder

class CheckConnectionModalTask(project: Project?,
                               val connectionBuilder: ConnectionBuilder)
    : Task.Modal(project, RemoteSdkBundle.message("dialog.title.connecting.to", connectionBuilder.host), true) {
  override fun run(pi: ProgressIndicator) {
    try {
      RemoteSdkSessionUtil.doCheckConnection(pi, connectionBuilder)
    }
    catch (e: RemoteSdkException) {
      exception = e
    }
  }

  /**
   * Volatile because run writes it on the task's worker thread while checkConnectionResult reads
   * it from the calling thread.
   */
  @Volatile
  private var exception: RemoteSdkException? = null

  @Throws(RemoteSdkException::class)
  fun checkConnectionResult(): Nothing? = exception?.let { throw it }
}
