package com.jetbrains.rdserver.vcs

import com.intellij.openapi.editor.markup.RangeHighlighter
import java.util.ArrayList
import java.util.function.Function

// Creates an empty highlighter list for a key that has none yet
internal object TwoSideRemoteDiffViewerNewHighlighterList : Function<Any, MutableList<RangeHighlighter>> {
  override fun apply(it: Any): MutableList<RangeHighlighter> {
    return ArrayList<RangeHighlighter>()
  }
}
