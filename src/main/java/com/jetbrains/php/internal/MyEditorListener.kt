/*
 * Forwards IDE editor events to a PhpControlFlowViewer: when the selected file editor changes, the
 * viewer gets the new text editor, and each caret move asks the viewer to select an instruction.
 */
package com.jetbrains.php.internal

import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener

internal class MyEditorListener(private val phpControlFlowViewer: PhpControlFlowViewer) : FileEditorManagerListener, CaretListener {
    override fun selectionChanged(event: FileEditorManagerEvent) {
        val manager = event.manager
        // If no text editor is selected, the viewer is not notified.
        val newEditor = manager.selectedTextEditor ?: return
        phpControlFlowViewer.changeSelectedEditor(newEditor as EditorEx)
    }

    override fun caretPositionChanged(event: CaretEvent) {
        phpControlFlowViewer.selectInstruction()
    }
}
