/*
 * Flags a foreach that iterates directly over a global array_values call without binding a key,
 * and offers to replace the call with its first argument. Without a key, only the values reach the
 * loop, and array_values keeps their order. The quick fix holds the call element and rewrites it
 * in place.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

/*
  foreach (array_values($array) as $e) {
 */
public class PhpRedundantArrayCallInForeachIteratedValueInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpForeach(ForeachStatement foreach) {
        PsiElement array = foreach.getArray();
        // A bound key variable would see the renumbered keys, so such loops are left alone.
        if (foreach.getKey() != null) return;
        // Only a call that resolves as the global array_values function qualifies.
        if (array instanceof FunctionReference && PhpCodeInsightUtil.isGlobalFunctionCallWithName((FunctionReference)array, "array_values")) {
          holder.registerProblem(array, PhpBundle.message("inspection.message.array.values.call.redundant"),
                                 new PhpReplaceWithValueQuickFix((FunctionReference)array));
        }
      }
    };
  }

  private static class PhpReplaceWithValueQuickFix extends LocalQuickFixOnPsiElement {
    private PhpReplaceWithValueQuickFix(FunctionReference array) {
      super(array);
    }

    @Override
    public @NotNull String getText() {
      // The label shows the first argument's text, e.g. "$array" for array_values($array). With no
      // argument, it falls back to the family name.
      PsiElement element = getStartElement();
      if (element instanceof FunctionReference) {
        PsiElement parameter = ((FunctionReference)element).getParameter(0);
        if (parameter != null) {
          return PhpBundle.message("intention.family.name.replace.with", parameter.getText());
        }
      }
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @NotNull PsiElement functionReference,
                       @NotNull PsiElement endElement) {
      // The cast relies on the fix having been built from a FunctionReference, and a call with no
      // argument is left unchanged.
      PsiElement parameter = ((FunctionReference)functionReference).getParameter(0);
      if (parameter != null) {
        functionReference.replace(parameter);
      }
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.argument");
    }
  }
}
