/*
 * Reports exception types that can escape from method calls, function calls, object creation and
 * throw expressions in PHP code, and offers quick fixes for them. The visitor built in
 * buildVisitor sends each such element to analyze. analyze gets the exception types from the
 * companion's getExceptionClasses and checks them against the @throws and @expectedException tags
 * of the enclosing function, including the functions that enclose a closure. It then registers a
 * problem whose highlight level and fixes depend on whether any of those exceptions are
 * undocumented.
 */
package com.jetbrains.php.lang.inspections.probablyBug

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.codeInsight.PhpScopeHolder
import com.jetbrains.php.config.PhpProjectConfigurable
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment
import com.jetbrains.php.lang.inspections.PhpInspection
import com.jetbrains.php.lang.inspections.PhpInspectionsUtil
import com.jetbrains.php.lang.inspections.PhpThrownExceptionsAnalyzer
import com.jetbrains.php.lang.inspections.exception.PhpExceptionAnalysisService
import com.jetbrains.php.lang.inspections.phpdoc.PhpDocMissingThrowsInspection
import com.jetbrains.php.lang.inspections.quickfix.PhpAddThrowsTagQuickFix
import com.jetbrains.php.lang.inspections.quickfix.PhpAddCatchClauseQuickFix
import com.jetbrains.php.lang.inspections.quickfix.PhpSurroundWithTryCatchQuickFix
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression
import com.jetbrains.php.lang.psi.elements.Try
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor
import org.jetbrains.annotations.Nls
import javax.swing.JComponent
import kotlin.streams.toList

class PhpUnhandledExceptionInspection : PhpInspection() {

  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PhpElementVisitor {
    // Injected fragments get a visitor that overrides nothing, so no problems are reported inside
    // them.
    if (InjectedLanguageManager.getInstance(holder.project).isInjectedFragment(holder.file)) return object : PhpElementVisitor() {}
    return object : PhpElementVisitor() {
      override fun visitPhpMethodReference(reference: MethodReference) {
        analyze(reference)
      }

      override fun visitPhpFunctionCall(reference: FunctionReference) {
        analyze(reference)
      }

      override fun visitPhpNewExpression(expression: NewExpression) {
        // Constructor calls that the analysis service flags for skipping end here and are never
        // analyzed.
        if (PhpExceptionAnalysisService.shouldSkipConstructorWithConstantArguments(expression)) return
        analyze(expression)
      }

      override fun visitPhpThrowExpression(throwExpression: PhpThrowExpression) {
        analyze(throwExpression)
      }

      private fun analyze(e: PsiElement) {
        // This is null when the element is at file level, and it may be a closure rather than a
        // named function.
        val containingFunction = PhpPsiUtil.getParentByCondition(e, Function.INSTANCEOF) as Function?
        val uncaughtExceptions = e.getExceptionClasses()
        if (uncaughtExceptions.isNotEmpty()) {
          // The problem falls back to the whole element when there is no name node, for example a
          // new expression without a class reference.
          val nameNode = extractNameNode(e) ?: e
          val message = getMessage(uncaughtExceptions, containingFunction, isOnTheFly)
          val undocumentedExceptions = getUndocumentedExceptions(uncaughtExceptions, containingFunction)
          // When every uncaught exception is already documented, the problem appears only in the
          // editor, at INFORMATION level. An empty set is passed as the undocumented exceptions,
          // so no @throws tag fix is offered.
          if (undocumentedExceptions.isEmpty()) {
            if (isOnTheFly) {
              holder.registerProblem(nameNode, message, ProblemHighlightType.INFORMATION, *getFixes(e, emptySet(), containingFunction))
            }
          }
          else {
            holder.registerProblem(nameNode, message, *getFixes(e, undocumentedExceptions, containingFunction))
          }
        }
      }

      /**
       * Any element that is not one of the three handled types throws IllegalArgumentException.
       */
      private fun extractNameNode(element: PsiElement): PsiElement? {
        return when (element) {
          is FunctionReference   -> element.nameNode?.psi
          is NewExpression       -> element.classReference?.nameNode?.psi
          is PhpThrowExpression  -> element.firstChild
          else                   -> throw IllegalArgumentException("Unexpected element of type ${element::class.java.name}")
        }
      }

      private fun getUndocumentedExceptions(uncaughtExceptions: Set<PhpType>, containingFunction: Function?): Collection<PhpType> {
        // With no containing function, nothing can document the exceptions, so all of them count
        // as undocumented.
        return if (containingFunction != null) {
          val docExceptions = getDocExceptions(containingFunction)
          PhpDocMissingThrowsInspection.getUndocumentedExceptions(uncaughtExceptions, containingFunction, docExceptions).toList()
        }
        else {
          uncaughtExceptions
        }
      }

      private fun getDocExceptions(containingFunction: Function): List<PhpType> {
        val docExceptions = ArrayList<PhpType>()
        for (tag in PhpDocUtil.collectTagsConsideringInheritance(containingFunction, "@throws")) {
          docExceptions.add(tag.type)
        }
        // Exceptions declared with PHPUnit's `@expectedException` count as documented too
        containingFunction.docComment?.let {
          it.getTagElementsByName("@expectedException")?.forEach { tag ->
            docExceptions.add(tag.type)
          }
        }
        val outer = containingFunction.getClosureOuterFunction()
        return if (outer != null) {
          docExceptions + getDocExceptions(outer)
        }
        else {
          docExceptions
        }
      }

      @Nls
      private fun getMessage(uncaughtExceptions: Set<PhpType>, containingFunction: Function?, onTheFly: Boolean): String {
        // Only an on-the-fly check with exactly one exception names the type, relative to the
        // function's namespace or to the root "\\". Batch runs and multiple exceptions use the
        // generic message.
        return if (uncaughtExceptions.size == 1 && onTheFly) {
          PhpBundle.message("unhandled.0", uncaughtExceptions.single().toStringRelativized(containingFunction?.namespaceName ?: "\\"))
        }
        else {
          PhpBundle.message("unhandled.exceptions")
        }
      }

      private fun getFixes(e: PsiElement, undocumentedExceptions: Collection<PhpType>, containingFunction: Function?): Array<LocalQuickFix> {
        val fixes = ArrayList<LocalQuickFix>()
        // Throw expressions get no try/catch fixes, and a catch clause is offered only when some
        // ancestor is a Try.
        if (e !is PhpThrowExpression) {
          if (PhpPsiUtil.getParentByCondition<PsiElement>(e, Condition<PsiElement> { it is Try }) != null) {
            fixes.add(PhpAddCatchClauseQuickFix(e))
          }
          fixes.add(PhpSurroundWithTryCatchQuickFix(e))
        }
        // This is the function's own doc comment or, for a closure, the first one found up its
        // chain of outer functions.
        val docComment = if (containingFunction != null) containingFunction.getDocCommentToAddException() else null
        // An @throws tag fix is offered only for exactly one undocumented exception. With two or
        // more, or in the INFORMATION case, it is left out.
        if (undocumentedExceptions.size == 1 && containingFunction != null && docComment != null) {
          fixes.add(PhpAddThrowsTagQuickFix(undocumentedExceptions.single()))
        }
        // When no doc comment exists anywhere in the chain, the offered fix creates one instead.
        if (docComment == null && containingFunction != null) {
          fixes.add(PhpAddDocCommentWithThrowsQuickFix(containingFunction))
        }
        return fixes.toTypedArray()
      }
    }
  }

  /**
   * The options panel only links to the analysis tab of the project settings.
   */
  override fun createOptionsPanel(): JComponent {
    return PhpInspectionsUtil.createPanelWithSettingsLink(PhpBundle.message("exception.analysis.settings.path"), PhpProjectConfigurable::class.java, ::PhpProjectConfigurable, PhpProjectConfigurable::openAnalysisTab)
  }

  companion object {
    fun PsiElement.getExceptionClasses(): Set<PhpType> {
      // Element types other than these three always yield an empty set.
      if (this is FunctionReference || this is NewExpression || this is PhpThrowExpression) {
        // The analyzer runs over the nearest enclosing scope that is not a closure, and this
        // element's text range limits which throws count.
        val scope = getScopeHolderSkippingClosures()
        if (scope != null) {
          val phpExceptions = PhpThrownExceptionsAnalyzer.getExceptionClasses(scope, textRange, null, true, true)
          return filterOutPhpUnitExpectedTypes(scope, phpExceptions)
            .map { it.exception }
            .toSet()
        }
      }
      return emptySet()
    }

    /**
     * Each nested closure is skipped in turn until a non-closure holder or null is reached.
     */
    private fun PsiElement.getScopeHolderSkippingClosures(): PhpScopeHolder? {
      val scopeHolder = PhpPsiUtil.getScopeHolder(this)
      return if (scopeHolder is Function && scopeHolder.isClosure) {
        scopeHolder.getScopeHolderSkippingClosures()
      }
      else {
        scopeHolder
      }
    }

    fun Function.getDocCommentToAddException(): PhpDocComment? {
      // An existing doc comment wins. Otherwise the search continues in the outer function, and it
      // returns null for a non-closure that has none.
      return docComment ?: getClosureOuterFunction()?.getDocCommentToAddException()
    }

    fun Function.getClosureOuterFunction(): Function? {
      // Non-closures return null, which ends the recursion in getDocExceptions and
      // getDocCommentToAddException.
      return if (isClosure) PhpPsiUtil.getParentByCondition(this, Function.INSTANCEOF) as Function? else null
    }
  }
}
