/*
 * Flags calls to the global sprintf or vsprintf that pass exactly one argument and offers to
 * replace the call with that argument. The visitor reports the problem on the function's name
 * node. The quick fix uses that node's parent to get back to the call, so the two parts depend on
 * where the problem is anchored.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpFormatCallWithSingleArgumentInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        ASTNode nameNode = reference.getNameNode();
        // The name node is where the problem is anchored and where the quick fix starts, so a call
        // without one is skipped.
        if (nameNode == null) return;


        PsiElement[] arguments = reference.getParameters();
        // A spread argument such as sprintf(...$parts) counts as one element but can expand to
        // several values at run time, so it is not treated as a single argument.
        if (arguments.length != 1 || PhpCodeInsightUtil.isUnpackedArgument(arguments[0])) return;

        if (PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "sprintf") || PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "vsprintf")) {
          holder.registerProblem(nameNode.getPsi(), PhpBundle.message("inspection.message.with.single.string.argument", reference.getName()),
                                 PhpUnwrapFunctionCallQuickFix.INSTANCE);
        }
      }
    };
  }

  private static class PhpUnwrapFunctionCallQuickFix implements LocalQuickFix {
    static final LocalQuickFix INSTANCE = new PhpUnwrapFunctionCallQuickFix();

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.unwrap.function.call");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The start element is the name node registered by the visitor, so its parent is taken to be
      // the reported call.
      FunctionReference functionCall = (FunctionReference)descriptor.getStartElement().getParent();
      PsiElement parameter = functionCall.getParameter(0);
      if (parameter != null) {
        // The whole call is replaced by its only argument, so sprintf('abc') becomes 'abc'. If the
        // argument has gone by the time the fix runs, nothing changes.
        functionCall.replace(parameter);
      }
    }
  }
}
