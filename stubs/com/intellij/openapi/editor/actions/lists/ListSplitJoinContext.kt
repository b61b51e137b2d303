// Stand-in for the IDE platform's ListSplitJoinContext: a language's lists that the split/join intentions put on separate lines or on one (listSplitJoinContext).
package com.intellij.openapi.editor.actions.lists

import com.intellij.lang.LanguageExtension
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

interface ListSplitJoinContext {
  /** The list around the element (at the caret), or null. */
  fun extractData(context: PsiElement): ListWithElements<PsiElement>?

  fun getSplitText(data: ListWithElements<PsiElement>): String

  fun getJoinText(data: ListWithElements<PsiElement>): String

  /** Whether the list can be split (or joined): some of its breaks are not yet as the mode makes them. */
  fun isAvailable(data: ListWithElements<PsiElement>, mode: JoinOrSplit): Boolean

  /** Splits or joins the list in the file's document. */
  fun apply(file: PsiFile, data: ListWithElements<PsiElement>, mode: JoinOrSplit)

  companion object {
    @JvmField
    val EP = LanguageExtension<ListSplitJoinContext>("com.intellij.listSplitJoinContext")
  }
}
