package com.jetbrains.nodeJs

import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.javascript.debugger.LOG
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.library.core.NodeCoreLibraryConfigurator
import com.intellij.util.Function
import com.intellij.util.text.SemVer

/**
 * Compares the interpreter's version with the core library version the project is set up with, and reports a different
 * major version (the library's API then does not describe the runtime).
 */
internal class NodeDebugProgramRunnerCoreLibraryVersionCheck(
  private val configuredVersion: String,
  private val environment: ExecutionEnvironment,
  private val configurator: NodeCoreLibraryConfigurator,
  private val interpreter: NodeJsInterpreter,
  private val runProfile: RunProfile,
) : Function<SemVer, Unit> {
  override fun `fun`(version: SemVer) {
    val configured = SemVer.parseFromText(configuredVersion)
    if (configured == null || configured.major != version.major) {
      LOG.warn("${runProfile.name} in ${environment.project.name}: ${interpreter.presentableName} is Node.js $version, " +
               "the project's Node.js core library is $configuredVersion")
    }
  }
}
