/*
 * Resolves go-to-declaration on a PHP break or continue keyword to the place control reaches.
 * getBreakOrContinue lifts the caret token to its statement, getArgument reads the numeric level,
 * and PhpPsiUtil.getLoopStatement picks the enclosing statement for that level. A continue lands
 * on that loop, while a break, or a continue whose target is a switch, lands on the statement
 * after it.
 */
package com.jetbrains.php.navigation

import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandlerBase
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.PhpBreak
import com.jetbrains.php.lang.psi.elements.PhpContinue
import com.jetbrains.php.lang.psi.elements.PhpSwitch
import com.jetbrains.php.lang.psi.elements.Statement
import com.jetbrains.php.lang.psi.elements.StatementWithArgument

class PhpGotoBreakContinueHandler : GotoDeclarationHandlerBase() {
  override fun getGotoDeclarationTarget(sourceElement: PsiElement?, editor: Editor?): PsiElement? {
    val breakOrContinue = getBreakOrContinue(sourceElement) ?: return null

    val argument = getArgument(breakOrContinue)
    val loop = PhpPsiUtil.getLoopStatement(breakOrContinue, argument) ?: return null

    // A continue re-enters its loop, so the loop itself is the target; a switch has no next
    // iteration, so a continue aimed at one takes the break path below.
    if (breakOrContinue is PhpContinue && loop !is PhpSwitch) {
      return loop
    }

    val nextStatement = PhpPsiUtil.getNextSiblingByCondition<PsiElement>(loop, Statement.INSTANCEOF)
    if (nextStatement != null) {
      return nextStatement
    }
    // With no following statement, falls back to any next sibling, then to the last child of the
    // loop's last child.
    return loop.getNextSibling() ?: loop.getLastChild()?.getLastChild()
  }

  companion object {
    private val BREAK_OR_CONTINUE: Condition<PsiElement> = Condition { o: PsiElement? -> o is PhpBreak || o is PhpContinue }

    fun getBreakOrContinue(sourceElement: PsiElement?): StatementWithArgument? {
      // Only the keyword token itself qualifies; a caret anywhere else, such as on the level
      // number, yields null.
      if (sourceElement.isOfType(PhpTokenTypes.kwBREAK, PhpTokenTypes.kwCONTINUE)) {
        return PhpPsiUtil.getParentByCondition(sourceElement, BREAK_OR_CONTINUE) as StatementWithArgument?
      }
      return null
    }


    fun getArgument(breakOrContinue: StatementWithArgument): Int {
      val argument = breakOrContinue.getArgument()
      if (argument != null) {
        val integer = argument.toInt()
        if (integer != null) {
          return integer
        }
      }
      // No argument, or one that toInt cannot read, counts as level 1, so `break;` targets the
      // same statement as `break 1;`.
      return 1
    }

    private fun PsiElement.toInt(): Int? = PhpCodeInsightUtil.toInt(this)

    private fun PsiElement?.isOfType(vararg type: IElementType): Boolean = PhpPsiUtil.isOfType(this, *type)
  }
}
