/*
 * Adapts the platform's comma-list split/join intention to PHP array literals and parameter lists.
 * extractData takes the list around the caret together with its items. The break lookups and the
 * tail-break rule then widen the base behaviour so that the parentheses around a parameter list,
 * which lie outside the list element, act as the list's edges. After a split, reformatRange first
 * reformats the whole signature of a parameter list and then runs the base reformatting.
 */
package com.jetbrains.php.lang.intentions.commaSeparated

import com.intellij.openapi.editor.actions.lists.CommaListSplitJoinContext
import com.intellij.openapi.editor.actions.lists.JoinOrSplit
import com.intellij.openapi.editor.actions.lists.ListWithElements
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Conditions
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiElement
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.GroupStatement
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl

class PhpSplitJoinContext : CommaListSplitJoinContext() {
  override fun extractData(context: PsiElement): ListWithElements<PsiElement>? {
    // This takes the nearest enclosing array creation or parameter list. If an array literal is
    // written as an argument default inside a parameter list, the array is closer and so it is
    // chosen.
    val list = PhpPsiUtil.getParentByCondition<PsiElement>(context, Conditions.or(ArrayCreationExpression.INSTANCEOF, ParameterList.INSTANCEOF))
    return when (list) {
      is ParameterList -> ListWithElements(list, list.parameters.toList())
      is ArrayCreationExpression -> ListWithElements(list, ArrayCreationExpressionImpl.children(list).toList())
      else -> null
    }
  }

  override fun getSplitText(data: ListWithElements<PsiElement>) = PhpBundle.message("intention.split.comma.separated.values")

  override fun getJoinText(data: ListWithElements<PsiElement>) = PhpBundle.message("intention.join.comma.separated.values")

  override fun isValidIntermediateElement(data: ListWithElements<PsiElement>, element: PsiElement): Boolean {
    // PHPDoc elements lying between items are accepted as intermediate elements, in addition to
    // whatever the base class accepts.
    return super.isValidIntermediateElement(data, element) || element is PhpDocPsiElement
  }

  override fun nextBreak(data: ListWithElements<PsiElement>, element: PsiElement): PsiElement? {
    val nextBreak = super.nextBreak(data, element)
    // A parameter list's element ends at its last parameter, and the closing parenthesis is a
    // sibling. So when nothing follows the last parameter inside the list, the search is repeated
    // from the list element itself to find a break before the closing parenthesis.
    if (nextBreak == null && data.list is ParameterList && data.elements.last() == element) {
      return super.nextBreak(data, data.list)
    }
    return nextBreak
  }

  override fun prevBreak(data: ListWithElements<PsiElement>, element: PsiElement): PsiElement? {
    val prevBreak = super.prevBreak(data, element)
    // This mirrors nextBreak. When nothing comes before the first parameter inside the list, the
    // search is repeated from the list element to find a break after the opening parenthesis.
    if (prevBreak == null && data.list is ParameterList && data.elements.first() == element) {
      return super.prevBreak(data, data.list)
    }
    return prevBreak
  }

  override fun needTailBreak(data: ListWithElements<PsiElement>, lastElement: PsiElement, mode: JoinOrSplit): Boolean {
    // When splitting, a break after the last element is wanted only if a separator such as a
    // trailing comma follows it. Joining keeps the base rule.
    return if (mode == JoinOrSplit.SPLIT) {
      hasSeparatorAfter(data, lastElement)
    }
    else {
      super.needTailBreak(data, lastElement, mode)
    }
  }

  override fun reformatRange(file: PsiFile, rangeToAdjust: TextRange, split: JoinOrSplit) {
    if (split == JoinOrSplit.SPLIT) {
      // Only splits look for a parameter list at the adjusted range. Arrays, or a range with no
      // parameter list, go straight to the base reformatting.
      val list = PsiTreeUtil.findElementOfClassAtRange(file, rangeToAdjust.startOffset, rangeToAdjust.endOffset, ParameterList::class.java)
      if (list != null) {
        reformatParameterList(file.project, list)
      }
    }
    super.reformatRange(file, rangeToAdjust, split)
  }

  /**
   * This reformats from the opening parenthesis through the closing one. For a function whose body
   * starts with a brace, it reformats through that brace, so the signature and the brace position
   * are laid out together. The parentheses are taken as the nearest non-whitespace siblings of the
   * list.
   */
  private fun reformatParameterList(project: Project, parameterList: PsiElement) {
    var openParen = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(parameterList, true)
    var closeParen = PhpPsiUtil.getNextSiblingIgnoreWhitespace(parameterList, true)
    val grandParent = parameterList.parent
    var lastBoundary = closeParen
    if (grandParent is Function) {
      val methodBody = PhpPsiUtil.getNextSiblingIgnoreWhitespace(closeParen, true)
      if (methodBody is GroupStatement && PhpPsiUtil.isOfType(methodBody.firstChild, PhpTokenTypes.chLBRACE)) {
        lastBoundary = methodBody.firstChild
      }
    }
    // If either edge is missing, nothing is reformatted here and only the base reformatting runs.
    if (openParen != null && lastBoundary != null) {
      CodeStyleManager.getInstance(project).reformatText(parameterList.containingFile, openParen.textRange.startOffset, lastBoundary.textRange.endOffset)
    }
  }
}
