package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.execution.target.TargetEnvironment.TargetPath.Temporary
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

/**
 * Remembers which remote folder a temporary target path got for a local folder on an SSH server,
 * so that later runs upload into the same folder again instead of a new one each time.
 */
class SshTempTargetPathsService {
  /**
   * Concurrent, since several runs may record paths at the same time.
   */
  private val paths = ConcurrentHashMap<String, String>()

  /** The remote folder used before for this local folder, or null when there is none yet. */
  fun getTargetPath(temporary: Temporary, localPath: Path, config: SshTargetEnvironmentConfiguration): String? =
    paths[key(temporary, localPath, config)]

  fun setTargetPath(temporary: Temporary, localPath: Path, config: SshTargetEnvironmentConfiguration, targetPath: String) {
    // A later call with the same key replaces the remembered folder.
    paths[key(temporary, localPath, config)] = targetPath
  }

  /**
   * NUL keeps the parts apart, so hint "ab" with an empty prefix differs from hint "a" with prefix
   * "b". The local path is made absolute and normalized, so "x/../y" and "y" share one entry.
   */
  private fun key(temporary: Temporary, localPath: Path, config: SshTargetEnvironmentConfiguration): String =
    listOf(config.state.serverName, temporary.hint, temporary.parentDirectory, temporary.prefix, localPath.toAbsolutePath().normalize())
      .joinToString("\u0000")

  companion object {
    /** The paths are kept per application, since a target may be used without a project. */
    @JvmStatic
    fun getInstance(project: Project?): SshTempTargetPathsService =
      ApplicationManager.getApplication().getService(SshTempTargetPathsService::class.java)
  }
}
