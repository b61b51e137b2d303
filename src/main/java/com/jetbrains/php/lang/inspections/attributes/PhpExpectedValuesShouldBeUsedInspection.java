/*
 * Reports values that cannot be any of the expected values declared for a variable, parameter or
 * function return, keeping only expectations that come from attributes. Visitor hooks cover
 * assignments, equality comparisons, switch and match arms, the arguments of calls, `new`
 * expressions and attributes, and return values. Each hook funnels into the two-argument check on
 * a value and its expected values, which registers a problem carrying one replace quick fix per
 * expected value. Before reporting, mayMatchExpectedArguments follows earlier writes to a variable
 * backwards through control flow, using a visited set so that cyclic assignments end the search.
 */
package com.jetbrains.php.lang.inspections.attributes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpReturnInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.completion.expectedArguments.PhpExpectedFunctionArgumentLookupElement;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpMatchExpressionImpl;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgumentsRegistry;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.stream.IntStream;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExpectedValuesShouldBeUsedInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpAssignmentExpression(AssignmentExpression assignmentExpression) {
        PsiElement variable = assignmentExpression.getVariable();
        PsiElement value = assignmentExpression.getValue();
        // #[stubs.ExpectedArguments(values: ['foo', 'bar', 'baz'])]
        //function f($foo) {}
        //$a = 'foo';
        //f($a); $a must be 'foo', 'bar', 'baz'
        //$a = $x; $x must be also among [foo|bar|baz]
        check(variable, value, PhpExpectedFunctionArgumentsRegistry.INSTANCE_WITHOUT_ASSIGNED_VALUES);
      }

      @Override
      public void visitPhpBinaryExpression(BinaryExpression expression) {
        if (PhpTokenTypes.tsCOMPARE_EQUALITY_OPS.contains(expression.getOperationType())) {
          PsiElement left = expression.getLeftOperand();
          PsiElement right = expression.getRightOperand();
          // Each check returns true only if it registered a problem. In `$mode == 'x'`, `$mode`
          // supplies the expected values and `'x'` is tested; for `'x' == $mode` the swapped call
          // below does the work.
          if (!check(left, right)) {
            // nothing reported against the left operand, try the right one
            check(right, left);
          }
        }
      }

      @Override
      public void visitPhpSwitch(PhpSwitch switchStatement) {
        PsiElement argument = switchStatement.getArgument();
        // Each case label is tested against the expected values of the switch argument; a null
        // label is dropped by the null guard in check.
        for (PhpCase aCase : switchStatement.getCases()) {
          check(argument, aCase.getArgument());
        }
      }

      @Override
      public void visitPhpMatchExpression(PhpMatchExpression matchExpression) {
        PhpExpression argument = matchExpression.getArgument();
        // Conditions from all match arms are checked one by one, so one bad condition is reported
        // without hiding the others.
        for (PhpExpression condition : PhpMatchExpressionImpl.getAllConditions(matchExpression)) {
          check(argument, condition);
        }
      }

      @Override
      public void visitPhpFunction(Function function) {
        // The function's own expected return values; each return instruction in its control flow
        // is checked, and returning true keeps the walk going so that every return is seen.
        List<PhpExpectedFunctionArgument> expectedReturnValues = getFromAttributes(PhpExpectedFunctionArgumentsRegistry.INSTANCE.getValues(function));
        if (!expectedReturnValues.isEmpty()) {
          PhpControlFlowUtil.processFlow(function.getControlFlow(), new PhpInstructionProcessor() {
            @Override
            public boolean processReturnInstruction(PhpReturnInstruction instruction) {
              check(instruction.getArgument(), expectedReturnValues);
              return true;
            }
          });
        }
      }

      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        check(reference, reference.getParameters());
      }

      // getOnlyItem yields null for zero or several resolved targets, so ambiguous calls are
      // skipped. Argument i is checked against the expected values of parameter i, and an empty
      // argument list exits before any resolution.
      public void check(PsiElement reference, PsiElement[] parameters) {
        if (parameters.length == 0) return;
        Function function = ContainerUtil.getOnlyItem(PhpWorkaroundUtil.resolveTargetFunctions(reference));
        if (function == null) {
          return;
        }

        IntStream.range(0, parameters.length).forEach(i -> check(parameters[i], getFromAttributes(PhpExpectedFunctionArgumentsRegistry.INSTANCE.
                                                                                                   getParameterValues(function, i))));
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        // A method call takes the same path as a function call: the reference is resolved and its
        // arguments are checked per parameter index.
        visitPhpFunctionCall(reference);
      }

      @Override
      public void visitPhpNewExpression(NewExpression expression) {
        check(expression, expression.getParameters());
      }

      @Override
      public void visitPhpAttribute(PhpAttribute attribute) {
        check(attribute, attribute.getParameters());
      }

      @Override
      public void visitPhpReturn(PhpReturn returnStatement) {
        PsiElement argument = returnStatement.getArgument();
        // The enclosing function is found by walking up the parents; a top-level return yields
        // null, and check then returns false.
        check(PhpPsiUtil.getParentByCondition(returnStatement, Function.INSTANCEOF), argument);
      }

      // Uses the default registry, which includes assigned values.
      private boolean check(PsiElement variableWithExpectedValues, PsiElement value) {
        return check(variableWithExpectedValues, value, PhpExpectedFunctionArgumentsRegistry.INSTANCE);
      }

      private boolean check(PsiElement variableWithExpectedValues, PsiElement value,
                            PhpExpectedFunctionArgumentsRegistry registry) {
        if (variableWithExpectedValues == null || value == null) {
          return false;
        }

        // Returns true exactly when a problem was registered, which lets the binary-expression
        // hook decide whether to try the swapped operands.
        List<PhpExpectedFunctionArgument> arguments = getFromAttributes(registry.getValues(variableWithExpectedValues, false));
        return check(value, arguments);
      }

      private boolean check(PsiElement value,
                            List<PhpExpectedFunctionArgument> arguments) {
        // An empty list means no attribute-declared expectations, so nothing is reported. Each
        // top-level check starts with a fresh visited set.
        if (!arguments.isEmpty() && !mayMatchExpectedArguments(value, arguments, new HashSet<>())) {
          holder.registerProblem(value, createShouldBeOneOfMessage(arguments),
                                 ContainerUtil.map2Array(arguments, LocalQuickFix.class, argument -> new PhpReplaceWithExpectedArgumentQuickFix(argument)));
          return true;
        }

        return false;
      }
    };
  }

  @Nls
  @NotNull
  public static String createShouldBeOneOfMessage(Collection<PhpExpectedFunctionArgument> arguments) {
    // Expected values are shortened and joined with ", " into the message.
    return PhpBundle.message("inspection.message.should.be.one", StringUtil.join(arguments, argument -> PhpLangUtil.toShortName(argument.getValue()), ", "));
  }

  private static class PhpReplaceWithExpectedArgumentQuickFix implements LocalQuickFix {

    private final PhpExpectedFunctionArgument myArgument;

    private PhpReplaceWithExpectedArgumentQuickFix(PhpExpectedFunctionArgument argument) { myArgument = argument; }

    @Override
    public @NotNull @IntentionFamilyName String getFamilyName() {
      return PhpBundle.message("php.replace.with", PhpLangUtil.toShortName(myArgument.getValue()));
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Replaces the reported element with a reference built from this expected value, then hands
      // the result to shortenClassReferences.
      PhpPsiElement replacedReference = (PhpPsiElement)descriptor.getStartElement().replace(myArgument.createReference(project));
      PhpAttributeCanBeAddedToOverriddenMemberInspection.shortenClassReferences(replacedReference);
    }
  }

  @NotNull
  private static List<PhpExpectedFunctionArgument> getFromAttributes(List<PhpExpectedFunctionArgument> arguments) {
    // Expected values that do not come from attributes are dropped, so they never trigger a report
    // anywhere in this inspection.
    return ContainerUtil.filter(arguments, PhpExpectedFunctionArgument::isFromAttribute);
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() { return PhpLanguageLevel.PHP800; }

  /**
   * Returns true for "do not report". Null inputs and already-visited elements count as a possible
   * match, so `$a = $b; $b = $a;` stops the recursion instead of looping or producing a report.
   */
  private static boolean mayMatchExpectedArguments(final @Nullable PsiElement value,
                                                   final List<PhpExpectedFunctionArgument> arguments,
                                                   final @Nullable Collection<PsiElement> visited) {
    if (visited == null || value == null || !visited.add(value)) {
      return true;
    }

    // some inferred value of the element matches an expected argument
    Collection<String> inferredValues = ContainerUtil.map2Set(PhpExpectedFunctionArgumentsRegistry.INFERRED_VALUES_INSTANCE.getValues(value, true), PhpExpectedFunctionArgument::getValue);
    // A value matches if any of its inferred value strings equals an expected value, or if an
    // expected argument matches the element directly.
    if (ContainerUtil.exists(arguments, argument -> inferredValues.contains(argument.getValue()) || argument.matches(value))) {
      return true;
    }

    // A variable is judged by the values written to it. Earlier accesses are walked backwards,
    // reads are passed over, and each write's assigned value is checked recursively.
    if (value instanceof Variable) {
      PhpAccessVariableInstruction accessInstruction = PhpControlFlowUtil.getAccessInstruction((Variable)value, PhpAccessVariableInstruction.class);
      if (accessInstruction != null) {
        final Ref<Boolean> res = new Ref<>(false);
        PhpControlFlowUtil.processPreviousVariableAccesses(accessInstruction, false, new PhpInstructionProcessor() {
          @Override
          public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
            if (instruction.getAccess().isWrite()) {
              if (mayMatchExpectedArguments(((PhpAccessVariableInstructionImpl)instruction).getAssignedValue(), arguments, visited)) {
                res.set(true);
              }

              return false; // we already processed expression that has been assigned
            }

            return true; // continue scan for previous accesses
          }
        });

        // For example, if `$a = 'qux';` is the only write and 'qux' is not expected, res stays
        // false; the inferred values are non-empty, so false is returned and the problem is
        // reported.
        return res.get() || areAmbiguousInferredValues(value);
      }
    }

    // an element that can itself be an expected argument is never reported here
    return !PhpExpectedFunctionArgumentLookupElement.ELEMENT_CAN_BE_EXPECTED_ARGUMENT.value(value) && areAmbiguousInferredValues(value);
  }

  /**
   * No inferred values means the value is unknown, and an unknown value is not treated as a
   * mismatch.
   */
  private static boolean areAmbiguousInferredValues(@NotNull PsiElement value) {
    return PhpExpectedFunctionArgumentsRegistry.INFERRED_VALUES_INSTANCE.getValues(value, false).isEmpty();
  }
}
