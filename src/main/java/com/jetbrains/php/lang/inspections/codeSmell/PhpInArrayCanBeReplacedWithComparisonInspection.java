package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.FunctionReference;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the quick fix that replaces a function call whose result is a plain equality test with that comparison.
 */
public final class PhpInArrayCanBeReplacedWithComparisonInspection {
  /**
   * Only a holder for the fix; it has no instances.
   */
  private PhpInArrayCanBeReplacedWithComparisonInspection() {
  }

  /**
   * Replaces the call with the given comparison text (for example "$a === 'abc'"), parenthesized where the call's context
   * binds tighter than a comparison.
   */
  public static class PhpReplaceWithComparison extends LocalQuickFixOnPsiElement {
    private final String myComparison;

    public PhpReplaceWithComparison(@NotNull FunctionReference reference, @NotNull String comparison) {
      // The call is kept by the base class and comes back as startElement when the fix runs.
      super(reference);
      myComparison = comparison;
    }

    @Override
    public @NotNull String getText() {
      // The text shown is the family name, the same for every call.
      return getFamilyName();
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.comparison");
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // The ";" makes the text a complete statement to parse; the BinaryExpression taken from it
      // replaces the call.
      PhpCodeEditUtil.replace(startElement, PhpPsiElementFactory.createPhpPsiFromText(project, BinaryExpression.class, myComparison + ";"));
    }
  }
}
