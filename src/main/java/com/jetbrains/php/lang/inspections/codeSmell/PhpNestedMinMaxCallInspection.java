/*
 * Reports a `min()` or `max()` call passed directly as an argument to a call of the same global
 * function, such as `max($a, max($b, $c))`, and offers to splice the inner arguments into the
 * outer list. For each argument of an outer call, the visitor checks the name match and the
 * spread-argument helper, then skips inner calls with any non-literal array-typed argument. With a
 * single array, these functions compare its elements, so moving such an argument outward would
 * change the result. The fix rewrites the outer argument list as text, expanding a lone inner
 * array literal into its values.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class PhpNestedMinMaxCallInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        boolean isMin = PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "min");
        // A call cannot be both, so the `max` lookup is skipped once `min` matches.
        boolean isMax = !isMin && PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "max");
        if (isMin || isMax) {
          PsiElement[] parameters = reference.getParameters();
          for (int i = 0; i < parameters.length; i++) {
            FunctionReference argumentFunctionCall = ObjectUtils.tryCast(parameters[i], FunctionReference.class);
            // The helper receives the outer arguments, the position of the inner call and the
            // inner arguments; a false result leaves the argument unreported.
            if (argumentFunctionCall != null &&
                ((isMin && PhpCodeInsightUtil.isGlobalFunctionCallWithName(argumentFunctionCall, "min")) ||
                 (isMax && PhpCodeInsightUtil.isGlobalFunctionCallWithName(argumentFunctionCall, "max"))) &&
                PhpUnnecessarySpreadOperatorForFunctionCallArgumentInspection.spreadArgumentsDontFollowPositional(
                  Arrays.asList(parameters), i, Arrays.asList(argumentFunctionCall.getParameters()))) {
              // Array literals are allowed through because the fix expands them into plain values.
              if (!hasNonLiteralArrayParam(argumentFunctionCall)) {
                holder.registerProblem(argumentFunctionCall,
                                       PhpBundle.message("inspection.message.nested.call.can.be.unwrapped", reference.getName()),
                                       PhpUnwrapFunctionCallQuickFix.INSTANCE);
              }
            }
          }
        }
      }
    };
  }

  /**
   * True when any argument other than an array literal has a global type that is an array or
   * ambiguous. `max($a, max([1, 2]))` passes, while `max($a, max($list))` with an array `$list` is
   * skipped.
   */
  private static boolean hasNonLiteralArrayParam(FunctionReference functionReference) {
    return ContainerUtil.exists(functionReference.getParameters(), parameter -> {
      if (parameter instanceof ArrayCreationExpression) {
        return false;
      }
      PhpType type = PhpType.global(parameter);
      return PhpType.isArray(type) || type.isAmbiguous();
    });
  }

  private static class PhpUnwrapFunctionCallQuickFix implements LocalQuickFix {

    /**
     * The fix holds no state, so one shared instance serves every problem.
     */
    static final LocalQuickFix INSTANCE = new PhpUnwrapFunctionCallQuickFix();

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.unwrap.call");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The descriptor's element is the inner call registered by the visitor.
      FunctionReference nestedCall = (FunctionReference)descriptor.getPsiElement();
      ParameterList parameterList = nestedCall.getParameterList();
      if (parameterList == null) return;

      ParameterList parentParameterList = (ParameterList)nestedCall.getParent();
      // The inner call's range within the outer list's text is replaced by the inner arguments,
      // e.g. "$a, min($b, $c)" becomes "$a, $b, $c". The whole outer list is then rebuilt from
      // that text.
      String newParentParameterListText =
        nestedCall.getTextRangeInParent().replace(parentParameterList.getText(), unwrapArrayLiteral(parameterList));
      parentParameterList.replace(PhpPsiElementFactory.createArgumentList(project, newParentParameterListText));
    }

    private static String unwrapArrayLiteral(ParameterList parameterList) {
      PsiElement[] parameters = parameterList.getParameters();
      // Only a single array-literal argument is expanded: its values are joined with plain commas,
      // so `max([1, 2])` contributes "1,2", and any keys are dropped.
      if (parameters.length == 1 && parameters[0] instanceof ArrayCreationExpressionImpl) {
        return ((ArrayCreationExpressionImpl)parameters[0]).values().map(PsiElement::getText).collect(Collectors.joining(","));
      }
      return parameterList.getText();
    }
  }
}
