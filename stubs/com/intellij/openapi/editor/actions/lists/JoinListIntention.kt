// Stand-in for the IDE platform's intention that puts the items of the list at the caret on one line.
package com.intellij.openapi.editor.actions.lists

class JoinListIntention : ListSplitJoinIntention(JoinOrSplit.JOIN) {
  override fun getFamilyName(): String = "Join list onto one line"
}
