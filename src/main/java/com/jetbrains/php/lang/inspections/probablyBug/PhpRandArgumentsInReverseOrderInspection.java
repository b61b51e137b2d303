/*
 * Checks calls to the global functions rand, mt_rand, random_int and gmp_random_range whose max
 * argument is a known integer below the min argument. A call to rand is reported only as a weak
 * warning. The other three get a normal warning. Each report is placed on the argument list and
 * offers a quick fix that swaps the first two arguments through PhpSwapCallArgumentsIntention.
 */
package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.intentions.PhpSwapCallArgumentsIntention;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpRandArgumentsInReverseOrderInspection extends PhpInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        boolean reversedArgumentForbidden = PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "mt_rand") ||
                                            PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "gmp_random_range") ||
                                            PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "random_int");
        boolean reversedArgumentAllowed = PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "rand");
        // The two booleans both select which functions are checked and set the highlight level.
        if ((reversedArgumentForbidden || reversedArgumentAllowed) && isMaxLessThanMin(reference)) {
          ParameterList parameterList = reference.getParameterList();
          // Without an argument list there is no element to hold the problem, so nothing is
          // reported.
          if (parameterList != null) {
            holder.registerProblem(parameterList,
                                   PhpBundle.message("inspection.message.max.must.be.greater.than.or.equal.to.argument.min"),
                                   reversedArgumentAllowed ? ProblemHighlightType.WEAK_WARNING : ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                                   new LocalQuickFix[]{new PhpSwapArgumentsQuickFix(parameterList)});
          }
        }
      }
    };
  }

  private static boolean isMaxLessThanMin(@NotNull FunctionReference reference) {
    // Each argument is fetched by the name min or max with positions 0 and 1 as indexes; if either
    // value gives null from toInt, the check returns false. For example, rand(10, 1) gives min 10
    // and max 1, and 1 < 10 reports, while rand(5, 5) does not.
    Integer min = PhpCodeInsightUtil.toInt(reference.getParameter("min", 0));
    Integer max = PhpCodeInsightUtil.toInt(reference.getParameter("max", 1));
    return min != null && max != null && max < min;
  }

  /**
   * The fix stores the argument list as its start element and reads it back in getText and invoke.
   */
  private static class PhpSwapArgumentsQuickFix extends LocalQuickFixOnPsiElement {
    private PhpSwapArgumentsQuickFix(ParameterList list) {
      super(list);
    }

    @NotNull
    @Override
    public String getText() {
      // The text names both arguments, e.g. 10 and 1 for rand(10, 1); if the list or either
      // argument is missing it falls back to the family name.
      ParameterList parameterList = (ParameterList)getStartElement();
      if (parameterList != null) {
        PsiElement firstArgument = parameterList.getParameter(0);
        PsiElement secondArgument = parameterList.getParameter(1);
        if (firstArgument != null && secondArgument != null) {
          return PhpBundle.message("intention.swap.call.arguments.text1", firstArgument.getText(), secondArgument.getText());
        }
      }
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      PhpSwapCallArgumentsIntention.swapFirstTwoArguments((ParameterList)startElement);
    }

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.swap.call.arguments.family.name");
    }
  }
}
