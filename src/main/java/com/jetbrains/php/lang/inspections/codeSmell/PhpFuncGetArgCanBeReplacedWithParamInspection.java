/*
 * Reports func_get_arg(N) calls whose literal index N names a parameter of the enclosing function,
 * and offers to replace the call with that parameter's variable. The visitor finds the parameter
 * by index and skips optional and variadic ones. It then asks isParameterOverwritten, which walks
 * the control flow backwards from the call, and reports only if no write to the parameter is
 * found. The quick fix receives the parameter name at report time and later replaces the reported
 * call with a variable of that name.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFuncGetArgCanBeReplacedWithParamInspection extends PhpInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        PsiElement argument = reference.getParameter(0);
        if (!PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "func_get_arg")) return;
        // Only a number literal yields a real index. func_get_arg(2) gives 2, while
        // func_get_arg($i) or text that does not parse gives -1.
        int index = PhpPsiUtil.isOfType(argument, PhpElementTypes.NUMBER) ? StringUtil.parseInt(argument.getText(), -1) : -1;

        // The parameter list comes from the nearest enclosing function, method or closure. A call
        // outside any function gives no parameter and is skipped.
        Function function = PhpPsiUtil.getParentByCondition(reference, Function.INSTANCEOF);
        Parameter parameter = function == null ? null : function.getParameter(index);
        // An optional parameter may not have been passed, and a variadic one holds an array of
        // arguments. In either case the variable is not the single value at that position, so
        // these are not reported.
        if (parameter == null || parameter.isOptional() || parameter.isVariadic() || isParameterOverwritten(reference, parameter.getName())) {
          return;
        }

        holder.registerProblem(reference, PhpBundle.message("inspection.message.can.be.replaced.with.direct.parameter.access"),
                               new PhpReplaceWithParameterAccessQuickFix(parameter.getName()));
      }
    };
  }

  /**
   * Returns true as soon as any instruction before the call, walking backwards through the control
   * flow, writes to a variable with the parameter's name.
   */
  private static boolean isParameterOverwritten(FunctionReference functionCall, String parameterName) {
    PhpCallInstruction callInstruction = PhpControlFlowUtil.getCallInstruction(functionCall);
    // When no control-flow instruction exists for the call, the parameter is treated as not
    // overwritten.
    if (callInstruction == null) return false;

    Ref<Boolean> isParameterOverwritten = new Ref<>(false);
    PhpControlFlowUtil.processPredecessors(callInstruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        // Any access that is not a read, such as an assignment, counts as a write. Names are
        // compared with the PHP variable-name rules, not with plain string equality.
        if (PhpLangUtil.equalsVariableNames(parameterName, instruction.getVariableName()) && !instruction.getAccess().isRead()) {
          isParameterOverwritten.set(true);
          // Returning false stops the walk, because one write is enough to suppress the report.
          return false;
        }
        // Reads and other variables fall through to the default handling, which keeps the walk
        // going.
        return super.processAccessVariableInstruction(instruction);
      }
    });
    return isParameterOverwritten.get();
  }


  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // The inspection is only offered from PHP 7.1 upwards.
    return PhpLanguageLevel.PHP710;
  }

  /**
   * The quick fix is made per report and keeps only the parameter name, not a reference to the PSI
   * element.
   */
  private static class PhpReplaceWithParameterAccessQuickFix implements LocalQuickFix {
    @NotNull
    @NlsSafe
    private final String myParameterName;

    private PhpReplaceWithParameterAccessQuickFix(@NotNull @NlsSafe String parameterName) {
      myParameterName = parameterName;
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.parameter.access");
    }

    @Override
    public @IntentionName @NotNull String getName() {
      // The fix is labelled with the variable form, so parameter "a" is shown as "$a".
      return PhpBundle.message("php.replace.with", "$" + myParameterName);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The start element is the func_get_arg call itself, since the visitor registered the whole
      // reference. It is swapped for a new variable expression built from the stored name.
      descriptor.getStartElement().replace(PhpPsiElementFactory.createVariable(project, myParameterName, true));
    }
  }
}
