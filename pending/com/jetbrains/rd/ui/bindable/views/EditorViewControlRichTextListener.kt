/*
 * Handles each new rich text model by passing a RefreshMarkup step through the control's
 * reentrancy guard. That step gets the document's markup model, creating it if needed, and queues
 * EditorViewControlBindClosure2x1x1 on the write thread with the step and that model.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.jetbrains.rd.ide.model.RichAttributedTextModel
import com.jetbrains.rd.ui.bedsl.extensions.ignoreOnReentrancy

internal class EditorViewControlRichTextListener(
    val control: EditorViewControl,
    val document: Document
) : (RichAttributedTextModel) -> Unit {

    override fun invoke(richModel: RichAttributedTextModel) {
        control.reentrancyPreventer.ignoreOnReentrancy(RefreshMarkup(this, richModel))
    }

    // Schedules the document and highlighter refresh on the write thread.
    class RefreshMarkup(
        val owner: EditorViewControlRichTextListener,
        val richModel: RichAttributedTextModel
    ) : () -> Unit {
        override fun invoke() {
            // Passing true asks for the markup model to be created if it does not exist. The cast
            // throws ClassCastException if the result is not a MarkupModelEx.
            val markupModel  = DocumentMarkupModel.forDocument(owner.document, owner.control.project, true) as MarkupModelEx
            // The change is queued with invokeLaterOnWriteThread, so the document is not changed
            // inside the listener call itself.
            ApplicationManager.getApplication()
                .invokeLaterOnWriteThread(EditorViewControlBindClosure2x1x1(this, markupModel))
        }
    }
}
