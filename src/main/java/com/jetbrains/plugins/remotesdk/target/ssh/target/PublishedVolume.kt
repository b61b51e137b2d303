/*
 * A volume whose files are already on the target at their remote root, as added by
 * addPublishedVolume, so its upload and download do nothing and transfer no files.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.execution.Platform
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import java.nio.file.Path

internal class PublishedVolume(platform: Platform, localRoot: Path, targetRoot: String) :
  SshVolumeBase(platform, localRoot, targetRoot),
  TargetEnvironment.UploadableVolume,
  TargetEnvironment.DownloadableVolume {

  override fun upload(relativePath: String, targetProgressIndicator: TargetProgressIndicator) {

  }

  override fun download(relativePath: String, progressIndicator: ProgressIndicator) {

  }
}
