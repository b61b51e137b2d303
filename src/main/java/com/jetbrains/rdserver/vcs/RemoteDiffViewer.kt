/*
 * Stores block and inner models on editor range highlighters as user data, and classifies
 * line-level and character-level diff fragments as inserted, deleted or modified by checking which
 * side's range is empty.
 */
package com.jetbrains.rdserver.vcs

import com.intellij.diff.fragments.DiffFragment
import com.intellij.diff.fragments.LineFragment
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rd.ide.model.DiffMarkerType
import com.jetbrains.rd.platform.util.userData

internal var RangeHighlighter.blockModel by userData<BlockModel>()
internal var RangeHighlighter.innerModel by userData<InnerModel>()

// An empty left side means the lines were inserted, an empty right side means they were deleted.
internal val LineFragment.lineFragmentType: DiffMarkerType
  get() {
    val starts = Pair(startLine1, startLine2)
    val ends = Pair(endLine1, endLine2)
    return when {
      starts.first == ends.first -> DiffMarkerType.INSERTED
      starts.second == ends.second -> DiffMarkerType.DELETED
      else -> DiffMarkerType.MODIFIED
    }
  }

internal val DiffFragment.innerFragmentType: DiffMarkerType
  get() {
    val starts = Pair(startOffset1, startOffset2)
    val ends = Pair(endOffset1, endOffset2)
    return when {
      // This is the same rule applied to character offsets. For example, offsets 10..10 against
      // 10..15 give INSERTED.
      starts.first == ends.first -> DiffMarkerType.INSERTED
      starts.second == ends.second -> DiffMarkerType.DELETED
      else -> DiffMarkerType.MODIFIED
    }
  }
