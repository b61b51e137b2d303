/*
 * Reports each parameter for which isPromotedField() is true and attaches a quick fix that
 * replaces it with the traditional form. getMinimumSupportedLanguageLevel returns PHP800 as the
 * lowest level for this inspection.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPromotedFieldUsageInspection extends PhpInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpParameter(Parameter parameter) {
        // A new fix instance is built for each flagged parameter because the fix is constructed
        // with that parameter.
        if (parameter.isPromotedField()) {
          holder.registerProblem(parameter, PhpBundle.message("inspection.message.promoted.field.usage"),
                                 new LocalQuickFix[]{new PhpReplacePromotedFieldWithTraditionalQuickFix(parameter)});
        }
      }
    };
  }

  @Nullable
  @Override
  protected PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP800;
  }
}
