/*
 * Reports new expressions written without parentheses, such as new Foo, and offers a fix that
 * appends an empty argument list. The visitor skips any expression that already has a
 * ParameterList child or that holds a class declaration as a child. The quick fix reparses the
 * expression's text with "()" added and swaps the result in.
 */
package com.jetbrains.php.lang.inspections.psr12;

import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpNewClassMissingParameterListInspection extends PhpInspection implements CleanupLocalInspectionTool {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      // A single fix instance per visitor is shared by every problem this visitor registers.
      private final PhpAddParameterListQuickFix QUICK_FIX = PhpAddParameterListQuickFix.createInstance(holder.getProject());

      @Override
      public void visitPhpNewExpression(NewExpression expression) {
        // Example: new Foo has no ParameterList child and no PhpClass child, so it is reported,
        // while new Foo() has a parameter list and is skipped.
        if (ArrayUtil.isEmpty(PsiTreeUtil.getChildrenOfType(expression, ParameterList.class)) &&
            PsiTreeUtil.getChildOfType(expression, PhpClass.class) == null) {
          holder.registerProblem(expression, PhpBundle.message("inspection.message.psr.missing.parameter.list"),
                                 QUICK_FIX);
        }
      }
    };
  }

  private static final class PhpAddParameterListQuickFix implements LocalQuickFix {
    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("psr.12.add.missing.parameter.list");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The cast holds because problems are only registered on NewExpression elements.
      NewExpression element = (NewExpression)descriptor.getPsiElement();
      // Example: text new Foo becomes new Foo(); if the factory yields no NewExpression, null is
      // returned and the code is left unchanged.
      NewExpression newExpression =  PhpPsiElementFactory.createFromText(element.getProject(), NewExpression.class, element.getText() + "()");
      if (newExpression != null) {
        element.replace(newExpression);
      }
    }

    /**
     * Gives the visitor its shared instance; the project argument is passed on to the constructor.
     */
    private static PhpAddParameterListQuickFix createInstance(@NotNull Project project) {
      return new PhpAddParameterListQuickFix(project);
    }

    private PhpAddParameterListQuickFix(@NotNull Project project) {
    }
  }
}
