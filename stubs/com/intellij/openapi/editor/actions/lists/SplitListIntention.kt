// Stand-in for the IDE platform's intention that puts each item of the list at the caret on its own line.
package com.intellij.openapi.editor.actions.lists

class SplitListIntention : ListSplitJoinIntention(JoinOrSplit.SPLIT) {
  override fun getFamilyName(): String = "Split list onto separate lines"
}
