// Stand-in for the IDE platform's RsyncStatusService: whether the rsync program can be used, looked up once.
package com.intellij.ssh.rsync

import java.io.File

class RsyncStatusService {
  enum class Status { INSTALLED_AND_CONFIGURED, NOT_INSTALLED }

  private val status: Status by lazy {
    val found = System.getenv("PATH").orEmpty().split(File.pathSeparatorChar).any { File(it, "rsync").canExecute() }
    if (found) Status.INSTALLED_AND_CONFIGURED else Status.NOT_INSTALLED
  }

  /** The status found at the first look, without probing again. */
  fun getCachedRsyncStatus(): Status = status

  companion object {
    private val instance = RsyncStatusService()

    @JvmStatic
    fun getInstance(): RsyncStatusService = instance
  }
}
