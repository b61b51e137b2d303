/*
 * A Vagrant target that hands all volumes, port bindings, process creation, platform and shutdown
 * to the wrapped SSH environment. Its own addition is the configured Vagrant folder, exposed as a
 * synchronized volume at /vagrant.
 */
package com.jetbrains.plugins.remotesdk.target.vagrant

import com.intellij.execution.target.ExternallySynchronized
import com.intellij.execution.target.ResolvedPortBinding
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetPlatform
import com.intellij.execution.target.TargetedCommandLine
import com.intellij.openapi.progress.ProgressIndicator
import java.nio.file.Path

class VagrantEnvironment(override val request: VagrantEnvironmentRequest,
                         private val sshEnvironment: TargetEnvironment) : TargetEnvironment(request), ExternallySynchronized {

  /**
   * With no Vagrant folder configured, there are no synchronized volumes.
   */
  override val synchronizedVolumes: List<SynchronizedVolume> = request.configuration.vagrantFolder?.let {
    listOf(SynchronizedVolume(Path.of(it), "/vagrant"))
  } ?: emptyList()

  /**
   * Uses getters instead of stored values, so each read reflects the SSH environment's current
   * state.
   */
  override val uploadVolumes: Map<UploadRoot, UploadableVolume> get() = sshEnvironment.uploadVolumes
  override val downloadVolumes: Map<DownloadRoot, DownloadableVolume> get() = sshEnvironment.downloadVolumes
  override val targetPortBindings: Map<TargetPortBinding, Int> get() = sshEnvironment.targetPortBindings
  override val localPortBindings: Map<LocalPortBinding, ResolvedPortBinding> get() = sshEnvironment.localPortBindings
  override fun createProcess(commandLine: TargetedCommandLine, indicator: ProgressIndicator): Process {
    return sshEnvironment.createProcess(commandLine, indicator)
  }

  override val targetPlatform: TargetPlatform
    get() = sshEnvironment.targetPlatform

  /**
   * Only the SSH environment is shut down, and no Vagrant-specific cleanup happens here.
   */
  override fun shutdown() {
    sshEnvironment.shutdown()
  }
}
