/*
 * Claims every file and, instead of opening a project, shows an error dialog; doOpenProject always
 * returns null.
 */
package com.jetbrains.gateway.projects

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.projectImport.ProjectOpenProcessor
import com.intellij.util.getApplication
import com.jetbrains.gateway.GatewayBundle

/**
 * Accepts every file and reports that projects cannot be opened here.
 */
class GatewayProjectOpenProcessor : ProjectOpenProcessor() {
  override fun isStrongProjectInfoHolder() = true

  override fun getName() = ""

  override fun canOpenProject(file: VirtualFile) = true

  override fun doOpenProject(virtualFile: VirtualFile, projectToClose: Project?, forceOpenInNewFrame: Boolean): Project? {
    // invokeAndWait runs the modal dialog on the UI thread and blocks until it is closed, so null
    // is returned only after the user dismisses it.
    getApplication().invokeAndWait {
      Messages.showErrorDialog(
        projectToClose,
        GatewayBundle.message("project.open.processor.error.message"),
        GatewayBundle.message("project.open.processor.error.title"),
      )
    }

    return null
  }
}
