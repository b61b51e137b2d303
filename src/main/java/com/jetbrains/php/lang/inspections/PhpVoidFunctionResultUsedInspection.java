/*
 * Warns when the value of a call is used although every function it resolves to has the global
 * type void. Function calls and method calls both go through analyzeCall with different message
 * keys. analyzeCall judges from the call's parent whether its value is really consumed, then
 * registerProblem resolves the call and reports only when all targets are void. Trait use rules,
 * default match arms calling functions matched by the always-throws index, short arrow bodies and
 * calls typed as Mockery expectations are exempt.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpDefaultMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpCustomFunctionPredicateIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFunctionAlwaysThrowsIndex;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.mockery.PhpMockeryTypeInferenceUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class PhpVoidFunctionResultUsedInspection extends PhpInspection {
  /**
   * Bundle keys for the message; the first is used for plain function calls, the second for method
   * calls, and both get the call's name as argument.
   */
  public static final String PROBLEM_1_DESCRIPTION = "inspection.void.function.result.used.problem1";
  public static final String PROBLEM_2_DESCRIPTION = "inspection.void.function.result.used.problem2";

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        analyzeCall(reference, holder, PROBLEM_1_DESCRIPTION);
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        if (PhpPsiUtil.isOfType(reference.getParent(), PhpStubElementTypes.TRAIT_USE_RULE)) return;// Exclude trait use definitions from analysis
        analyzeCall(reference, holder, PROBLEM_2_DESCRIPTION);
      }

    };
  }

  private static void analyzeCall(@NotNull FunctionReference reference, @NotNull ProblemsHolder holder,
                                  @PropertyKey(resourceBundle = "messages.PhpBundle") @NotNull String problemDescription) {
    String name = reference.getName();
    // The name fills the message, so calls with a null, empty or blank name are not analyzed.
    if (StringUtil.isEmptyOrSpaces(name)) {
      return;
    }

    PsiElement parent = reference.getParent();
    // For "$x = $a && b();" the call is the right operand of a short-circuit operator and the &&
    // result is used, so it goes on to registerProblem; "$a || b();" as a statement does not; "b()
    // + 1" always does, since the call is the left operand.
    if (parent instanceof BinaryExpression) {
      BinaryExpression binaryExpression = (BinaryExpression)parent;
      PsiElement rightOperand = binaryExpression.getRightOperand();
      // As the right operand of a short-circuit operator, such as a || b(), the call may only run
      // for its side effect. It is reported only when the whole expression's value is used. A call
      // in any other operand position is always reported.
      if (rightOperand != reference ||
          !PhpLangUtil.isShortCircuitOperator(binaryExpression.getOperationType()) ||
          PhpCodeInsightUtil.isResultUsed(parent)) {
        registerProblem(reference, holder, problemDescription, name);
      }
    }
    else if (parent instanceof PhpMatchArm) {
      PhpExpression matchBody = ((PhpMatchArm)parent).getBodyExpression();
      // A default arm whose call matches the always-throws index never yields a value, so it is
      // skipped.
      if (parent instanceof PhpDefaultMatchArm &&
          PhpCustomFunctionPredicateIndex.matchesHierarchyAware(reference, PhpFunctionAlwaysThrowsIndex.class)) {
        return;
      }
      // An arm's body supplies the value of the whole match, so it counts only when the match
      // expression, the arm's parent, is used; a call elsewhere in the arm goes straight on.
      if (reference != matchBody || PhpCodeInsightUtil.isResultUsed(parent.getParent())) {
        registerProblem(reference, holder, problemDescription, name);
      }
    }
    else if (PhpCodeInsightUtil.isResultUsed(reference)) {
      // Checked only after isResultUsed says yes, because a call that is the arrow's body counts
      // as its return value.
      if (parent instanceof FunctionImpl && FunctionImpl.isShortArrowFunction((Function)parent) &&
          FunctionImpl.getShortArrowFunctionArgument((Function)parent) == reference) {
        return; // short-arrow function can consist of void functions
      }
      registerProblem(reference, holder, problemDescription, name);
    }
  }

  private static void registerProblem(@NotNull FunctionReference reference, @NotNull ProblemsHolder holder,
                                      @PropertyKey(resourceBundle = "messages.PhpBundle") @NotNull String problemDescription,
                                      String name) {
    // An unresolved call gives no targets and is not reported; if one candidate is void and
    // another returns int, it is not reported either.
    Collection<Function> functions = reference.multiResolveStrict(Function.class);
    if (functions.isEmpty() || !ContainerUtil.all(functions, f -> PhpType.VOID.equals(f.getGlobalType()))) {
      return;
    }

    if (!isMockeryMockCall(reference)) {
      holder.registerProblem(reference, PhpBundle.message(problemDescription, name));
    }
  }

  /**
   * Only method references qualify; true when any type of the call belongs to the Mockery
   * namespace and converts to the expectation interface, so expectation chains on mocks are not
   * reported.
   */
  private static boolean isMockeryMockCall(FunctionReference reference) {
    return reference instanceof MethodReference &&
           ContainerUtil.exists(PhpType.global(reference).getTypes(), type -> isMockeryExpectationInterface(reference.getProject(), type));
  }

  private static boolean isMockeryExpectationInterface(@NotNull Project project, String type) {
    return PhpMockeryTypeInferenceUtil.isMockeryNamespace(type) &&
           PhpMockeryTypeInferenceUtil.MOCKERY_EXPECTATION_INTERFACE.isConvertibleFromGlobal(project, PhpType.from(type));
  }
}
