// Stand-in for the IDE platform's LocalTargetEnvironment: this machine as a run target; processes start here.
package com.intellij.execution.target.local

import com.intellij.execution.target.ResolvedPortBinding
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetPlatform
import com.intellij.execution.target.TargetedCommandLine
import com.intellij.openapi.progress.ProgressIndicator
import java.io.File
import java.util.concurrent.TimeUnit

class LocalTargetEnvironment(override val request: LocalTargetEnvironmentRequest) : TargetEnvironment(request) {
  override val uploadVolumes: Map<UploadRoot, UploadableVolume> = emptyMap()
  override val downloadVolumes: Map<DownloadRoot, DownloadableVolume> = emptyMap()
  override val targetPortBindings: Map<TargetPortBinding, Int> = emptyMap()
  override val localPortBindings: Map<LocalPortBinding, ResolvedPortBinding> = emptyMap()
  override val targetPlatform: TargetPlatform = TargetPlatform.CURRENT

  override fun createProcess(commandLine: TargetedCommandLine, indicator: ProgressIndicator): Process {
    // Pseudo-terminal options are ignored here; the platform's local environment honours them.
    val builder = ProcessBuilder(commandLine.collectCommands().blockingGet(0, TimeUnit.SECONDS)!!)
    commandLine.workingDirectory?.let { builder.directory(File(it)) }
    builder.environment().putAll(commandLine.environmentVariables)
    commandLine.inputFilePath?.let { builder.redirectInput(File(it)) }
    return builder.start()
  }

  override fun shutdown() {}
}
