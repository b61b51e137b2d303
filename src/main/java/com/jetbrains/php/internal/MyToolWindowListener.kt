/*
 * Keeps a PhpControlFlowViewer's open state in step with whether its tool window is visible, and
 * checks this on every state change the tool window manager reports.
 */
package com.jetbrains.php.internal

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener

internal class MyToolWindowListener(private val toolWindow: ToolWindow, val project: Project, private val phpControlFlowViewer: PhpControlFlowViewer) : ToolWindowManagerListener {
    override fun stateChanged(toolWindowManager: ToolWindowManager) {
        // Looks the window up again by its id so that its current visibility is read; if the
        // project no longer has the window, nothing changes.
        val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(this.toolWindow.id) ?: return
        if (phpControlFlowViewer.isOpen && !toolWindow.isVisible) {
            phpControlFlowViewer.closeToolWindow()
        }

        if (!phpControlFlowViewer.isOpen && toolWindow.isVisible) {
            phpControlFlowViewer.openToolWindow()
        }
    }
}
