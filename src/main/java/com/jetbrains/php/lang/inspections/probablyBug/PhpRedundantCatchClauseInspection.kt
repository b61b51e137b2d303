/*
 * Reports exception types in PHP catch clauses that the matching try block can never throw, and
 * offers to delete either the whole clause or just that type. For each try statement, the visitor
 * gathers the exceptions thrown within the try body's text range and adds Exception and Throwable
 * as base types. It then walks the catch clauses in order, checking each clause's types after
 * sorting them by hierarchy. Any exception a clause catches is removed from the shared thrown and
 * base sets, so a later clause that only catches already-handled types gets reported.
 */
package com.jetbrains.php.lang.inspections.probablyBug

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.util.TextRange
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.codeInsight.PhpScopeHolder
import com.jetbrains.php.config.PhpProjectConfigurable
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.inspections.PhpInspection
import com.jetbrains.php.lang.inspections.PhpInspectionsUtil
import com.jetbrains.php.lang.inspections.PhpThrownExceptionsAnalyzer
import com.jetbrains.php.lang.inspections.phpdoc.PhpDocRedundantThrowsInspection
import com.jetbrains.php.lang.inspections.quickfix.PhpDeleteCatchClauseQuickFix
import com.jetbrains.php.lang.inspections.quickfix.PhpDeleteExceptionQuickFix
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Try
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor
import com.jetbrains.php.surroundWith.PhpTryCatchSurrounder
import javax.swing.JComponent

class PhpRedundantCatchClauseInspection : PhpInspection() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PhpElementVisitor {
    return object : PhpElementVisitor() {
      override fun visitPhpTry(tryStatement: Try) {
        // Without catch clauses there is nothing to check, so ifEmpty leaves the visitor early.
        val catches = tryStatement.catchClauses.ifEmpty { return }
        val scopeHolder: PhpScopeHolder =
          PhpPsiUtil.getScopeHolder(tryStatement)
          ?: return
        // Try statements whose scope holder is a closure are not inspected.
        if (scopeHolder is Function && scopeHolder.isClosure) {
          return
        }
        val statement = tryStatement.statement ?: return
        val textRange = statement.textRange
        val thrownExceptions = getThrownExceptions(scopeHolder, textRange)
        // Exception and Throwable count as catchable until some clause absorbs them. A first catch
        // of Exception with no explicit throws is therefore kept, while a second identical catch
        // is reported.
        val baseExceptions = mutableSetOf(PhpType.EXCEPTION, PhpType.THROWABLE)

        val project = statement.project
        val index = PhpIndex.getInstance(project)

        for ((catchIndex, c) in catches.withIndex()) {
          // Each type keeps its position inside the clause so the quick fix can remove it. Types
          // that filter down to nothing throwable are dropped.
          val declaredExceptions = c.exceptionTypes.mapIndexed { i, type -> Triple(i, type, getFilteredType(type)) }
            .filter { !it.third.isEmpty }
          PhpTryCatchSurrounder.sortByHierarchy(declaredExceptions, { it.third }, project)
          for ((declaredExceptionIndex, declaredException, declaredExceptionType) in declaredExceptions) {
            // Runtime exception types are never reported.
            if (with(PhpDocRedundantThrowsInspection) { declaredExceptionType.isRuntime(project) }) {
              continue
            }

            // Thrown or base exceptions that the declared type accepts, i.e. the same type or a
            // subtype, are what this clause actually handles.
            val caughtExceptions =
              thrownExceptions.filter { exception -> declaredExceptionType.isConvertibleFrom(exception, index) }
                .plus(baseExceptions.filter { exception -> declaredExceptionType.isConvertibleFrom(exception, index) })
                .toSet()

            // A thrown supertype may be the declared subtype at runtime, so the clause stays.
            // These are not removed, which leaves them open to later clauses.
            val mightBeCaughtChildExceptions =
              thrownExceptions.filter { exception -> exception.isConvertibleFrom(declaredExceptionType, index) }

            if ((thrownExceptions.isNotEmpty() || baseExceptions.isNotEmpty()) &&
                (caughtExceptions.isNotEmpty() || mightBeCaughtChildExceptions.isNotEmpty())) {
              thrownExceptions.removeAll(caughtExceptions)
              baseExceptions.removeAll(caughtExceptions)
              continue
            }

            // The size counts only throwable types, so a clause reduced to one such type is
            // deleted whole.
            val fix: LocalQuickFix = if (declaredExceptions.size == 1) {
              PhpDeleteCatchClauseQuickFix(catchIndex)
            } else {
              PhpDeleteExceptionQuickFix(catchIndex, declaredExceptionIndex)
            }

            val typePresentation = PhpLangUtil.toShortName(declaredExceptionType.types.single())
            val message = PhpBundle.message("inspection.message.exception.never.thrown.in.corresponding.try.block", typePresentation)
            holder.registerProblem(declaredException, message, ProblemHighlightType.LIKE_UNUSED_SYMBOL, fix)

            thrownExceptions.removeAll(caughtExceptions)
            baseExceptions.removeAll(caughtExceptions)
          }
        }
      }

      private fun getThrownExceptions(scopeHolder: PhpScopeHolder, range: TextRange): MutableCollection<PhpType> {
        val exceptionClasses = PhpThrownExceptionsAnalyzer.getExceptionClasses(scopeHolder, range, false)
        // Copied into a mutable set because visitPhpTry removes entries as clauses claim them.
        return exceptionClasses.toMutableSet()
      }

      private fun getFilteredType(type: ClassReference): PhpType {
        // Merges the throwable parts of the reference's type into a single PhpType.
        return PhpThrownExceptionsAnalyzer.filterNonThrowable(type.type, type.project).fold(PhpType()) { acc, it -> acc.add(it) }
      }
    }
  }

  /**
   * Instead of its own options, the panel links to the project's exception analysis settings tab.
   */
  override fun createOptionsPanel(): JComponent {
    return PhpInspectionsUtil.createPanelWithSettingsLink(
      PhpBundle.message("exception.analysis.settings.path"),
      PhpProjectConfigurable::class.java,
      ::PhpProjectConfigurable,
      PhpProjectConfigurable::openAnalysisTab
    )
  }
}
