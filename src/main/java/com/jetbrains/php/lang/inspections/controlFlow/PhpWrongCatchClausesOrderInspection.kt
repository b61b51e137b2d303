/*
 * Looks at each try statement with two or more catch clauses. Every exception type of an earlier
 * clause is compared with every type of each later clause. A later type is reported when it equals
 * the earlier type, or when the earlier type is convertible from it according to PhpIndex. The
 * quick fixes point at clauses and type entries by their position, and the move fix reads
 * catchClauses again when it is applied.
 */
package com.jetbrains.php.lang.inspections.controlFlow

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.inspections.PhpInspection
import com.jetbrains.php.lang.inspections.quickfix.PhpDeleteCatchClauseQuickFix
import com.jetbrains.php.lang.inspections.quickfix.PhpDeleteExceptionQuickFix
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.Try
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor

/**
 * Three cases are covered:
 * 1) if two catch clauses have objects of compatible classes Base and Derived as exception types and Base catch clause stands BEFORE Derived catch clause
 * 2) same as first case but only one 'catch exception' type is in one of catch clauses
 * 3) if two catch clauses have identical objects of the same class as exception types
 */
class PhpWrongCatchClausesOrderInspection : PhpInspection() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PhpElementVisitor = object : PhpElementVisitor() {
    override fun visitPhpTry(tryStatement: Try) {
      val catches = tryStatement.catchClauses
      // With fewer than two clauses there is no pair to compare.
      if (catches.size < 2) {
        return
      }

      val index = PhpIndex.getInstance(tryStatement.project)

      // The loops visit each pair i < j. For three clauses the pairs are (0,1), (0,2) and (1,2).
      for (overlyingIndex in catches.indices) {
        for (underlyingIndex in overlyingIndex + 1 until catches.size) {
          for (overlyingException in catches[overlyingIndex].exceptionTypes) {
            // This counts the position within the later clause's type list. It is reset for each
            // earlier type and goes up for every entry, reported or not, so it always matches the
            // index that PhpDeleteExceptionQuickFix receives.
            var underlyingExceptionIndex = 0
            for (underlyingException in catches[underlyingIndex].exceptionTypes) {
              val overlyingExceptionType = overlyingException.type
              val underlyingExceptionType = underlyingException.type
              if (overlyingExceptionType == underlyingExceptionType) {
                // On-the-fly highlighting names the type; batch runs use one generic message.
                val message = if (isOnTheFly) {
                  PhpBundle.message("inspection.wrong.exception.order.problem.same", underlyingException.name)
                } else {
                  PhpBundle.message("inspection.wrong.exception.order.problem.batch")
                }
                // A clause with a single type is deleted whole. In catch (A | B) with B repeated,
                // only entry 1 is deleted.
                val fix: LocalQuickFix = if (catches[underlyingIndex].exceptionTypes.size == 1)
                    PhpDeleteCatchClauseQuickFix(underlyingIndex)
                  else
                    PhpDeleteExceptionQuickFix(underlyingIndex, underlyingExceptionIndex)
                holder.registerProblem(underlyingException, message, fix)
              } else if (overlyingExceptionType.isConvertibleFrom(underlyingExceptionType, index)) {
                val overlyingExceptionName = overlyingException.name!!
                val message = if (isOnTheFly) {
                  PhpBundle.message("inspection.wrong.exception.order.problem.super", overlyingExceptionName, underlyingException.name)
                } else {
                  PhpBundle.message("inspection.wrong.exception.order.problem.batch")
                }
                // A move fix is offered only when the later clause has a single type, and it comes
                // alongside the delete fix.
                val fixes = if (catches[underlyingIndex].exceptionTypes.size == 1) arrayOf(PhpMoveCatchClauseQuickFix(overlyingIndex, underlyingIndex, overlyingExceptionName), PhpDeleteCatchClauseQuickFix(underlyingIndex))
                else arrayOf(PhpDeleteExceptionQuickFix(underlyingIndex, underlyingExceptionIndex))
                holder.registerProblem(underlyingException, message, *fixes)
              }
              underlyingExceptionIndex++
            }
          }
        }
      }
    }
  }

  /**
   * Moves the clause at index toMove in front of the clause at index beforeAnchor. anchorName is
   * used only in the displayed name.
   */
  private class PhpMoveCatchClauseQuickFix(val beforeAnchor: Int, val toMove: Int, val anchorName: String) : LocalQuickFix {
    override fun getName(): String = PhpBundle.message("inspection.wrong.exception.order.fix.move.display.name", anchorName)

    override fun getFamilyName(): String = PhpBundle.message("inspection.wrong.exception.order.fix.move.family.name")

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
      val tryStatement = PhpPsiUtil.getParentByCondition<Try>(descriptor.psiElement, Condition { it is Try })
      if (tryStatement == null) return

      val catches = tryStatement.catchClauses
      // Stops if the indices no longer fit, because the clause list may have changed since the
      // inspection ran.
      if (beforeAnchor >= catches.size || toMove >= catches.size) return

      val catchToMove = catches[toMove]
      // addBefore inserts a copy ahead of the anchor, so the original has to be deleted next, or
      // the clause would appear twice.
      catchToMove.getParent().addBefore(catchToMove, catches[beforeAnchor])
      catchToMove.delete()
    }
  }
}
