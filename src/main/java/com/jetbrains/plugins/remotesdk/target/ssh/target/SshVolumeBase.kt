/*
 * Base volume for SSH targets that resolves relative paths under the target root using the remote
 * platform's separator.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.execution.Platform
import com.intellij.execution.target.TargetEnvironment
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.io.FileUtil
import java.io.File
import java.nio.file.Path

internal abstract class SshVolumeBase(protected val platform: Platform, localRoot: Path, targetRoot: String) : TargetEnvironment.Volume {
  override val localRoot: Path = localRoot
  override val targetRoot: String = targetRoot

  /**
   * Joins the root and the relative path, replaces the local separator with the remote one, then
   * canonicalizes. For example, on a Windows host with a Unix target, root /home/u and a\b become
   * /home/u/a/b.
   */
  override fun resolveTargetPath(relativePath: String): @NlsSafe String =
    FileUtil.toCanonicalPath(
      "$targetRoot${platform.fileSeparator}$relativePath".replace(File.separatorChar, platform.fileSeparator, ignoreCase = false),
      platform.fileSeparator)
}
