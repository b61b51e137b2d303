package com.jetbrains.rd.ide.editor

import com.intellij.openapi.editor.CaretModel
import com.jetbrains.rd.ide.model.DocOffsetAndVirtualModel
import com.jetbrains.rd.ide.model.RdCaret
import com.jetbrains.rd.ide.model.RdCaretId
import com.jetbrains.rd.ide.model.RdCaretState
import com.jetbrains.rd.ide.model.RdSelection

/**
 * The protocol's view of an editor's carets: the host's caret (not a client's) with its offset and
 * its selection, an empty selection standing at the caret.
 */
fun createModelCaretState(caretModel: CaretModel): RdCaretState {
    // Only the current caret is sent; any further carets of a multi-caret editor are left out.
    val caret = caretModel.currentCaret
    val id = RdCaretId(false, 0)
    // The virtual part is always 0 here, for the offset and for both selection ends.
    val offset = DocOffsetAndVirtualModel(caret.offset, 0)
    val selection = if (caret.hasSelection()) RdSelection(DocOffsetAndVirtualModel(caret.selectionStart, 0), DocOffsetAndVirtualModel(caret.selectionEnd, 0))
                    else RdSelection(offset, offset)
    return RdCaretState(id, listOf(RdCaret(id, offset, selection)))
}
