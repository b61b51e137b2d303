/*
 * Releases up to two editors through the editor factory when invoked, skipping any side that is
 * null.
 */
package com.jetbrains.rdserver.vcs

import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.ex.EditorEx

internal class TwoSideRemoteDiffViewerReleaseEditors(private val editor1: EditorEx?, private val editor2: EditorEx?) : () -> Unit {
  override fun invoke() {
    // Each side is checked separately, so a null first editor still lets the second be released.
    if (editor1 != null) {
      EditorFactory.getInstance().releaseEditor(editor1)
    }
    if (editor2 != null) {
      EditorFactory.getInstance().releaseEditor(editor2)
    }
  }
}
