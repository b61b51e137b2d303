package com.jetbrains.rdserver.vcs

import com.intellij.diff.fragments.DiffFragment
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.util.Consumer

internal class TwoSideRemoteDiffViewerSetInnerModel(private val fragment: DiffFragment) : Consumer<RangeHighlighterEx> {
  override fun consume(it: RangeHighlighterEx) {
    it.innerModel = InnerModel(fragment.innerFragmentType)
  }
}
