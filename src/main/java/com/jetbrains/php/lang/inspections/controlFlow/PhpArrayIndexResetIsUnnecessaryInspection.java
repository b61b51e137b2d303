/*
 * Flags a reset($array) call whose result is unused when one of two conditions holds. Either the
 * array is not a by-reference parameter of the enclosing function and nothing reads it afterwards,
 * or the backward walk from the call finds only fresh array values or standard sorting/reset calls
 * on it, never another write or the function entry. The visitor filters syntactically first. It
 * then calls argumentPassedByRefToParentFunction and isLastRefAccess, and only when these do not
 * settle it, arrayInternalPointerChanged, which also records the earlier call in a Ref. The report
 * offers deleting the call's parent element and, when a call was recorded, jumping to it.
 */
package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessFieldByVariableInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessFieldInObjectContextInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpDeleteElementQuickFix;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpArrayIndexResetIsUnnecessaryInspection extends PhpInspection {

  /**
   * Calls to these global functions found before the reset count as already resetting the pointer;
   * reset itself is in the set, so a repeated reset($a) also qualifies.
   */
  private static final Set<String> STD_ARRAY_INDEX_RESET_FUNCTIONS = Set.of(
    "rsort",
    "shuffle",
    "sort",
    "uasort",
    "uksort",
    "usort",
    "krsort",
    "ksort",
    "natcasesort",
    "natsort",
    "array_multisort",
    "arsort",
    "asort",
    "array_unshift",
    "reset"
  );

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        // When the returned value is used, as in $first = reset($a), the call does more than move
        // the pointer and is left alone.
        if (PhpCodeInsightUtil.isResultUsed(reference)) return;

        ParameterList argumentsList = reference.getParameterList();
        if (argumentsList == null) return;

        // A missing first argument, or one that is not a plain variable (a property, call or
        // literal), ends the check.
        Variable value = ObjectUtils.tryCast(argumentsList.getParameter(0), Variable.class);
        if (value == null) return;
        var arrayName = value.getName();

        PhpCallInstruction instruction = PhpControlFlowUtil.getCallInstruction(reference);
        Ref<PsiElement> navigateToElement = new Ref<>(null);
        if (instruction != null && PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "reset")) {
          // The call is kept only when the array is a by-reference parameter or is read later, and
          // the backward walk cannot prove an earlier reset. Short-circuiting means
          // arrayInternalPointerChanged runs only in the first case, so navigateToElement stays
          // null for an array never read again. Example: $a = [3, 1]; sort($a); reset($a); return
          // $a; has a later read, but the walk meets sort($a), so it is reported with a link to
          // sort.
          if (!(!PhpArrayIndexResetIsUnnecessaryInspection.argumentPassedByRefToParentFunction(reference, value)
                && PhpArrayIndexResetIsUnnecessaryInspection.isLastRefAccess(instruction, value))
              && PhpArrayIndexResetIsUnnecessaryInspection.arrayInternalPointerChanged(instruction,
                                                                                       arrayName,
                                                                                       reference,
                                                                                       navigateToElement)) {
            return;
          }

          PsiElement parent = reference.getParent();
          LocalQuickFix fix = new PhpDeleteElementQuickFix(parent, PhpBundle.message("remove.unnecessary.reset"));
          // The navigation fix is added only when the backward walk recorded a sorting or reset
          // call.
          if (navigateToElement.get() != null) {
            LocalQuickFix navigateToElementQuickFix = new PhpNavigateToElementQuickFix(navigateToElement.get(),
                                                                                       PhpBundle.message("inspection.php.internal.array.index.reset.is.unnecessary.navigate.to.function"));
            holder.registerProblem(reference,
                                   PhpBundle.message("inspection.php.internal.array.index.reset.is.unnecessary"),
                                   fix, navigateToElementQuickFix);
          }
          else {
            holder.registerProblem(reference,
                                   PhpBundle.message("inspection.php.internal.array.index.reset.is.unnecessary"),
                                   fix);
          }
        }
      }
    };
  }


  /**
   * Returns false only when the backward walk meets fresh array values or standard resetting calls
   * on arrayName and never flags ambiguity; true means the pointer may have moved.
   */
  private static boolean arrayInternalPointerChanged(PhpCallInstruction instruction,
                                                     CharSequence arrayName,
                                                     FunctionReference reference,
                                                     Ref<PsiElement> navigateToElement) {
    // Two flags, because one path may prove a reset while another stays unknown; ambiguity on any
    // path decides the result.
    Ref<Boolean> ambiguous = new Ref<>(false);
    Ref<Boolean> arrayPointerReset = new Ref<>(false);
    PhpControlFlowUtil.processPredecessors(instruction, false, new PhpInstructionProcessor() {

      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), arrayName)) {
          var access = instruction.getAccess();
          if (access.isWrite()) {
            PsiElement value = PhpArrayIndexResetIsUnnecessaryInspection.getAssignedValue(instruction);
            // An array literal or side-effect-free call result starts with the pointer at the
            // front; any other value, including null from getAssignedValue, is ambiguous.
            if (PhpArrayIndexResetIsUnnecessaryInspection.isArrayInZeroStateCreation(value)) {
              arrayPointerReset.set(true);
            }
            else {
              ambiguous.set(true);
            }
            return false;
          }

          if (access.isReadRef()) {
            FunctionReference functionReference =
              PhpPsiUtil.getParentByCondition(instruction.getAnchor(), FunctionReference.INSTANCEOF);
            if (functionReference != null) {
              // The reset call's own argument is a by-reference read preceding the call
              // instruction; returning true passes over it rather than treating it as an earlier
              // use.
              if (reference.equals(functionReference)) return true;
              if (PhpArrayIndexResetIsUnnecessaryInspection.isStdArrayResetFunction(functionReference)) {
                navigateToElement.set(functionReference);
                arrayPointerReset.set(true);
                return false;
              }
            }
            // Any other by-reference use, such as next($a) or passing $a to a function taking
            // &$arr, may have moved the pointer.
            ambiguous.set(true);
            return false;
          }

          if (access.isWriteRef()) {
            ambiguous.set(true);
            return false;
          }
        }
        return super.processAccessVariableInstruction(instruction);
      }

      // Reaching the entry means a path got back to the start with no write or reset seen, for
      // example when the array comes in as a parameter.
      @Override
      public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
        ambiguous.set(true);
        return super.processEntryPointInstruction(instruction);
      }
    });
    return ambiguous.get() || !arrayPointerReset.get();
  }

  /**
   * True for function f(array &$a) { reset($a); }: the caller sees the moved pointer, so the
   * absence of later reads inside f must not justify removal. hasRefParams is a cheap pre-check
   * before scanning the parameters.
   */
  private static boolean argumentPassedByRefToParentFunction(FunctionReference reference, Variable argument) {
    Function parentFunction = PhpPsiUtil.getParentByCondition(reference, Function.INSTANCEOF);
    if (parentFunction != null && parentFunction.hasRefParams()) {
      return ContainerUtil.exists(parentFunction.getParameters(), parameter -> {
        return PhpLangUtil.equalsVariableNames(argument.getName(), parameter.getNameCS()) && parameter.isPassByRef();
      });
    }
    return false;
  }

  /**
   * Walks forward from the call and returns false at the first access to the name that is neither
   * a write nor an unset, such as return $a or current($a).
   */
  private static boolean isLastRefAccess(PhpCallInstruction originalInstruction, Variable argument) {
    final Ref<Boolean> isLastRefAccess = new Ref<>(true);

    PhpControlFlowUtil.processSuccessors(originalInstruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), argument.getNameCS())) {
          var access = instruction.getAccess();
          if (!access.isWrite() && !access.isUnset()) {
            isLastRefAccess.set(false);
            return false;
          }
        }
        return super.processAccessVariableInstruction(instruction);
      }
    });
    return isLastRefAccess.get();
  }

  /**
   * Any array creation expression counts, and so does a call that resolves strictly to at least
   * one function when PhpSideEffectDetector finds no possible side effect in the call.
   */
  private static boolean isArrayInZeroStateCreation(PsiElement value) {
    if (value instanceof ArrayCreationExpression) return true;
    if (value instanceof FunctionReference) {
      final Collection<Function> function = ((FunctionReference)value).multiResolveStrict(Function.class);
      if (!function.isEmpty() && ContainerUtil.all(function, candidate -> !PhpSideEffectDetector.canContainSideEffect(value))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Plain variable accesses carry the assigned value on the instruction; the two field-access
   * kinds yield it only when their anchor's parent is an assignment, otherwise null.
   */
  private static PsiElement getAssignedValue(PhpAccessInstruction instruction) {
    if (instruction instanceof PhpAccessVariableInstructionImpl) {
      return ((PhpAccessVariableInstructionImpl)instruction).getAssignedValue();
    }
    else if (instruction instanceof PhpAccessFieldByVariableInstructionImpl
             || instruction instanceof PhpAccessFieldInObjectContextInstructionImpl) {
      if (!(instruction.getAnchor().getParent() instanceof AssignmentExpression)) return null;

      AssignmentExpression expression = (AssignmentExpression)instruction.getAnchor().getParent();
      return expression.getValue();
    }
    return null;
  }

  private static boolean isStdArrayResetFunction(@NotNull FunctionReference reference) {
    for (String name : PhpArrayIndexResetIsUnnecessaryInspection.STD_ARRAY_INDEX_RESET_FUNCTIONS) {
      if (PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, name)) return true;
    }
    return false;
  }
}
