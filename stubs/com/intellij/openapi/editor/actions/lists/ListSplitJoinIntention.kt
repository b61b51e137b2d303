// Stand-in for the IDE platform's list split/join intentions: asks the file language's registered split/join contexts for the list at the caret.
package com.intellij.openapi.editor.actions.lists

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

abstract class ListSplitJoinIntention(private val mode: JoinOrSplit) : IntentionAction {
  private var found: Pair<ListSplitJoinContext, ListWithElements<PsiElement>>? = null

  override fun getText(): String {
    val (context, data) = found ?: return familyName
    return if (mode == JoinOrSplit.SPLIT) context.getSplitText(data) else context.getJoinText(data)
  }

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    found = find(editor, file)
    return found != null
  }

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    val (context, data) = find(editor, file) ?: return
    context.apply(file!!, data, mode)
  }

  /** The first context of the caret element's language that finds a list there which the mode changes. */
  private fun find(editor: Editor?, file: PsiFile?): Pair<ListSplitJoinContext, ListWithElements<PsiElement>>? {
    val element = file?.findElementAt(editor?.caretModel?.offset ?: return null) ?: return null
    for (context in ListSplitJoinContext.EP.allForLanguage(element.language)) {
      val data = context.extractData(element) ?: continue
      if (context.isAvailable(data, mode)) return context to data
    }
    return null
  }
}
