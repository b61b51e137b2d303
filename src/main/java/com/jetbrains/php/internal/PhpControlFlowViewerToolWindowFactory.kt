/*
 * Creates the control flow viewer tool window, which is offered only in PhpStorm running in
 * internal mode. Its content is a PhpControlFlowViewer bound to the project's currently selected
 * text editor.
 */
package com.jetbrains.php.internal

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.util.PlatformUtils

class PhpControlFlowViewerToolWindowFactory : ToolWindowFactory {

    override fun isApplicable(project: Project): Boolean {
        return ApplicationManager.getApplication().isInternal && PlatformUtils.isPhpStorm()
    }

    override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
        val contentManager = toolWindow.contentManager
        val instance = FileEditorManager.getInstance(project)
        // With no text editor selected, no content is added and the window stays empty.
        val editor = instance.selectedTextEditor ?: return

        val phpControlFlowViewer = PhpControlFlowViewer(project, editor, toolWindow)
        val content = contentManager.factory.createContent(phpControlFlowViewer.getContent(), null, false)
        // Making the viewer the content's disposer ties the viewer's cleanup to the removal of
        // this content.
        content.disposer = phpControlFlowViewer
        contentManager.addContent(content)
    }

}
