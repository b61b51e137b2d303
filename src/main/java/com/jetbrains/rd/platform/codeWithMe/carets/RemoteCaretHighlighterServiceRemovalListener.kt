package com.jetbrains.rd.platform.codeWithMe.carets

import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.event.MarkupModelListener
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

class RemoteCaretHighlighterServiceRemovalListener internal constructor(
  private val h: RangeHighlighterEx?,
  private val highlighterLifetime: LifetimeDefinition,
) : MarkupModelListener {

  override fun beforeRemoved(highlighter: RangeHighlighterEx) {
    // Terminate the highlighter's lifetime when it is removed from the markup model
    if (highlighter == h) {
      highlighterLifetime.terminate()
    }
  }
}
