/*
 * Rebuilds an editor document from a rich text model. It clears the markup model's highlighters,
 * replaces the document text with all parts joined together, then adds one highlighter for each
 * part that has an attributes key. Parts are assumed to follow one another in the joined text.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.TextAttributes
import com.jetbrains.rd.platform.daemon.TextAttributesRegistrationHost

internal class EditorViewControlApplyRichText(
    val owner: EditorViewControlBindClosure2x1x1
) : Runnable {

    override fun run() {
        owner.markupModel.removeAllHighlighters()

        owner.owner.owner.control.doIgnoringReadOnly(owner.owner.owner.document) {
            owner.owner.owner.document.setText(owner.owner.richModel.parts.joinToString("") { it.text })
        }

        // Highlight each part over its own range of the joined text.
        var offset = 0
        owner.owner.richModel.parts.forEach { part ->
            val len = part.text.length
            val key = part.textAttributesKey
            if (key != null)  {
                // If no attributes are registered for the key, it falls back to empty
                // TextAttributes, so the part still gets a highlighter.
                val attributes = TextAttributesRegistrationHost.getInstance()
                    .getTextAttributes(key) ?: TextAttributes()
                owner.markupModel.addRangeHighlighter(
                    offset, offset +  len, 3000, attributes,
                    HighlighterTargetArea.EXACT_RANGE)
            }
            // The offset moves forward for every part, with or without a key. For example, parts
            // "ab" and "cde" give ranges 0–2 and 2–5.
            offset += len
        }
    }
}
