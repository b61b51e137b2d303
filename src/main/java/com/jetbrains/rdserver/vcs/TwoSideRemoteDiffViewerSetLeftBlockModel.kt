/*
 * Sets a left-side BlockModel on each consumed highlighter, built from the change's marker type,
 * id and ignored flag plus the first range's empty and end-of-file flags.
 */
package com.jetbrains.rdserver.vcs

import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.util.Consumer
import com.jetbrains.rd.ide.model.DiffMarkerType

internal class TwoSideRemoteDiffViewerSetLeftBlockModel(
  private val type: DiffMarkerType,
  private val changeId: Long,
  private val isIgnored: Boolean,
  private val isEmptyRange1: Boolean,
  private val isEOF1: Boolean,
) : Consumer<RangeHighlighterEx> {
  override fun consume(it: RangeHighlighterEx) {
    // Each call constructs a new BlockModel, so no two highlighters share one instance.
    it.blockModel = BlockModel(type, changeId, isIgnored, isEmptyRange1, isEOF1)
  }
}
