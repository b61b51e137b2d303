// Stand-in for the terminal plug-in's usage statistics, which the host does not record.
package org.jetbrains.plugins.terminal

import com.intellij.openapi.project.Project

class TerminalUsageTriggerCollector {
  companion object {
    fun triggerSshShellStarted(project: Project) { }
  }
}
