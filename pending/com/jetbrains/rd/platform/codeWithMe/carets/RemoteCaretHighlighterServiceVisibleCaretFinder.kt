/*
 * Scans range highlighters and stores, in the shared holder, the first one whose renderer is a
 * remote caret renderer that reports shouldShow.
 */
package com.jetbrains.rd.platform.codeWithMe.carets

import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.util.Processor
import java.util.concurrent.atomic.AtomicReference

internal class RemoteCaretHighlighterServiceVisibleCaretFinder(private val holder: AtomicReference<RangeHighlighterEx?>) :
  Processor<RangeHighlighterEx> {
  override fun process(it: RangeHighlighterEx): Boolean {
    val customRenderer = it.getCustomRenderer()
    if (customRenderer is RemoteCaretHighlighterRenderer && customRenderer.shouldShow()) {
      holder.set(it)
      // Stop iterating once a visible remote caret has been found
      return false
    }
    // Returning true moves on to the next highlighter, so the holder stays as it was if nothing
    // matches.
    return true
  }
}
