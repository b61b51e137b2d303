/*
 * Suggests the \JetBrains\PhpStorm\Pure attribute for named functions and methods that the purity
 * analysis classifies as pure. After two cheap filters, getPurityType classifies the function and
 * writes a flag through a Ref. Only results that are pure and come back with the flag set are
 * reported. A PURE_GLOBAL verdict switches both the message and the fix to the Pure(true) form.
 */
package com.jetbrains.php.lang.inspections.attributes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpTriviallyPureFunctionsIndex;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPureAttributeCanBeAddedInspection extends PhpInspection {

  static final LocalQuickFix FIX = new PhpAddAttributeQuickFixBase("\\JetBrains\\PhpStorm\\Pure");
  /**
   * Chosen when the analysis returns PURE_GLOBAL; it adds the attribute with a true argument.
   */
  static final LocalQuickFix GLOBAL_FIX = new PhpAddAttributeQuickFixBase("\\JetBrains\\PhpStorm\\Pure(true)");

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpFunction(Function function) {
        PsiElement nameIdentifier = function.getNameIdentifier();
        if (nameIdentifier == null) return;

        // Cheap early filter before the fuller purity analysis below; a function that has the attribute already is left alone.
        if (PhpSideEffectDetector.hasPureAttribute(function) || PhpTriviallyPureFunctionsIndex.cannotBeTriviallyPure(function)) return;

        // Written by getPurityType; the problem is reported only when it comes back true.
        Ref<Boolean> nonTrivial = new Ref<>(false);

        PhpTriviallyPureFunctionsIndex.PurityType purityType =
          PhpTriviallyPureFunctionsIndex.getPurityType(function, nonTrivial, true);

        // Example: PURE_LOCAL with the flag set reports #[Pure] with FIX, PURE_GLOBAL reports
        // #[Pure(true)] with GLOBAL_FIX, and NOT_PURE or an unset flag reports nothing.
        if (purityType == PhpTriviallyPureFunctionsIndex.PurityType.NOT_PURE || !nonTrivial.get()) return;
        boolean global = purityType == PhpTriviallyPureFunctionsIndex.PurityType.PURE_GLOBAL;
        // The problem is anchored on the function, but its range is the name identifier's range
        // within its parent, so only the name is highlighted.
        holder.registerProblem(
          function,
          nameIdentifier.getTextRangeInParent(),
          PhpBundle.message("inspection.message.pure.can.be.added", global ? "#[Pure(true)]" : "#[Pure]"),
          global ? GLOBAL_FIX : FIX
        );
      }

      @Override
      public void visitPhpMethod(Method method) {
        // Methods share the function logic.
        visitPhpFunction(method);
      }
    };
  }

  @Nullable
  @Override
  protected PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // Attributes need PHP 8.0 or later.
    return PhpLanguageLevel.PHP800;
  }
}
