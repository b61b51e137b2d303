/*
 * Follows control-flow instructions to settle the state of one array element, such as $a['x'],
 * keyed by the '#'-joined name from PhpDfaBasedArrayAnalyzerProcessor. Writes are checked in two
 * places. A write to the plain variable that is the array's base either derives or resets the
 * element's state. A write to an array element walks outwards through nested accesses to decide
 * whether it touches the tracked element. An array literal with a matching key supplies the state
 * from that key's value, and other writes that may hit the element make it UNKNOWN. Checkers for
 * the index's own dependencies are merged into the state-dependency checkers.
 */
package com.jetbrains.php.lang.inspections.controlFlow.constantCondition.array;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.controlFlow.PhpConditionAlreadyCheckedInspection;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpStateArgumentInfo;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.function.PhpPreviousFunctionDfaAnalyzerProcessor;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPreviousArrayDfaAnalyzerProcessor extends PhpPreviousDfaAnalyzerProcessor {

  public PhpPreviousArrayDfaAnalyzerProcessor(@NotNull Project project,
                                              String argumentName,
                                              @NotNull ArrayAccessExpression reference,
                                              boolean stopOnNegations,
                                              TextRange outerTextRange,
                                              PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> currentState,
                                              boolean global) {
    // The access's getName() and the separate argumentName both go to the base processor; the
    // union afterwards keeps the checkers set up there and adds those for the index.
    super(project, reference.getName(), argumentName, stopOnNegations, outerTextRange, reference, currentState, global);
    ArrayIndex index = reference.getIndex();
    // Without an index node, only the base checkers remain.
    if (index != null) {
      myStateDependenciesCheckers =
        ContainerUtil.union(myStateDependenciesCheckers,
                            PhpStateArgumentInfo.PhpArrayStateArgumentInfo.getIndexDependencies(index.getValue(), global));
    }
  }

  @Override
  protected @NotNull Collection<Function<PhpInstruction, Boolean>> getStateDependenciesCheckers(PhpDfaBasedTypeState currentState) {
    Collection<Function<PhpInstruction, Boolean>> checkers = super.getStateDependenciesCheckers(currentState);
    if (myAnchor instanceof ArrayAccessExpression) {
      ArrayIndex index = ((ArrayAccessExpression)myAnchor).getIndex();
      PhpPsiElement indexValue = index != null ? index.getValue() : null;
      PhpStateArgumentInfo indexInfo = PhpStateArgumentInfo.tryCreateInfo(indexValue, false);
      // The anchor index's own checkers are added only when its value yields argument info;
      // otherwise the base set is returned unchanged.
      if (indexInfo != null) {
        return ContainerUtil.union(checkers, indexInfo.getStateDependenciesCheckers(false));
      }
    }
    return checkers;
  }

  @Override
  protected boolean sameVariableName(CharSequence name) {
    // A null name is rejected before it is compared with the anchor's key.
    return myAnchor == null || (name != null && name.equals(PhpDfaBasedArrayAnalyzerProcessor.computeArrayName((ArrayAccessExpression)myAnchor)));
  }

  @Override
  public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
    // A false result from the base processor is passed on at once, before any array-specific
    // handling.
    if (!super.processAccessVariableInstruction(instruction)) {
      return false;
    }
    PhpAccessInstruction.Access access = instruction.getAccess();
    PsiElement myArrayValue = myAnchor != null ? ((ArrayAccessExpression)myAnchor).getValue() : null;
    // Only writes to the plain variable that is the anchor's base matter here, e.g. $a = ... while
    // tracking $a['x']; a base that is not a Variable skips this branch.
    if (myArrayValue instanceof Variable &&
        PhpLangUtil.equalsVariableNames(((Variable)myArrayValue).getName(), instruction.getVariableName()) &&
        PhpConditionAlreadyCheckedInspection.isModifyingAccess(access, myGlobal)) {
      PsiElement assignedValue = ((PhpAccessVariableInstructionImpl)instruction).getAssignedValue();
      // If the assigned value supplies an ArrayHashElement whose key gives the anchor's key, that
      // entry's value becomes the state and processing ends, e.g. $a = ['x' => 1] while tracking
      // $a['x'].
      if (assignedValue != null && PhpPreviousFunctionDfaAnalyzerProcessor.doRegisterStateFromArrayKeyInInit(assignedValue, (ArrayHashElement element) -> {
        return tryRegisterArrayKeyAssignment(instruction, element, instruction.getAnchor());
      })) {
        return false;
      }
      // Any other write to the base, such as $a = ['y' => 1] while tracking $a['x'], leaves the
      // element's type unknown, recorded against this instruction.
      setState(new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<>(PhpDfaBasedArrayAnalyzerProcessor.computeArrayName((ArrayAccessExpression)myAnchor),
                                                                                     PhpDfaBasedTypeState.UNKNOWN, instruction));
      return false;
    }
    // Writes to other variables, and non-modifying accesses of the base, let processing continue.
    return true;
  }

  @Override
  public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
    PhpAccessInstruction.Access access = instruction.getAccess();
    // Only modifying accesses are examined; all others go straight to the base processor.
    if (PhpConditionAlreadyCheckedInspection.isModifyingAccess(access, false)) {
      PsiElement anchor = instruction.getAnchor();
      // Walks outwards from the written access through its bases, e.g. $a['x']['y'], then $a['x'],
      // then $a; the loop ends at the first base that is not itself an array access.
      while (anchor instanceof ArrayAccessExpression) {
        PhpPsiElement value = ((ArrayAccessExpression)anchor).getValue();
        // With no anchor, the key is built from the access at the current level instead.
        ArrayAccessExpression anchorToCreateName = myAnchor != null ? (ArrayAccessExpression)myAnchor : (ArrayAccessExpression)anchor;
        // A write whose key equals the tracked one, at any nesting level, ends processing here.
        if (sameElement(anchor)) {
          AssignmentExpression assignment = (AssignmentExpression)PhpPsiUtil.getParentByCondition(anchor, AssignmentExpression.INSTANCEOF);
          // The assigned value is used only when this access is the assignment's direct target;
          // once a write to $a['x']['y'] brings the walk to $a['x'], the target is the outer
          // access, so $a['x'] becomes UNKNOWN instead.
          if (assignment != null && assignment.getVariable() == anchor &&
              registerStateFromWrappedAssignedValue(instruction, assignment.getValue(), anchorToCreateName)) {
            return false;
          }

          setState(new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<>(PhpDfaBasedArrayAnalyzerProcessor.computeArrayName(anchorToCreateName),
                                                                                         PhpDfaBasedTypeState.UNKNOWN, instruction));
          return false;
        }
        else if ((value instanceof Variable && nonConstantIndexValue(anchor) && PhpLangUtil.equalsVariableNames(value.getName(), getVariableName())) ||
                 (nonConstantIndexValue(myAnchor) && sameValue((ArrayAccessExpression)anchor))) {
          setState(new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<>(PhpDfaBasedArrayAnalyzerProcessor.computeArrayName(anchorToCreateName),
                                                                                         PhpDfaBasedTypeState.UNKNOWN, instruction));
          return false;
        }
        // With both indexes static, as in writing $a['y'] while tracking $a['x'], neither branch
        // applies, so the walk moves to the base $a and then leaves the loop for the base
        // processor.
        anchor = value;
      }
    }
    return super.processArrayAccessInstruction(instruction);
  }

  private @Nullable CharSequence getVariableName() {
    // Null when there is no anchor or its base is not a plain variable, e.g. $a['x']['y'], whose
    // base is itself an array access.
    if (myAnchor == null) return null;
    Variable variable = ObjectUtils.tryCast(((ArrayAccessExpression)myAnchor).getValue(), Variable.class);
    return variable != null ? variable.getName() : null;
  }

  @Override
  public boolean sameElement(@Nullable PsiElement element) {
    // Identity is by key, so distinct accesses with the same key match; two accesses that both
    // lack a key also compare equal, and a null anchor accepts any array access.
    return element instanceof ArrayAccessExpression &&
           (myAnchor == null ||
            Objects.equals(PhpDfaBasedArrayAnalyzerProcessor.computeArrayName((ArrayAccessExpression)element),
                           PhpDfaBasedArrayAnalyzerProcessor.computeArrayName((ArrayAccessExpression)myAnchor)));
  }

  private boolean sameValue(ArrayAccessExpression element) {
    // Reached only after nonConstantIndexValue(myAnchor) has returned true, which means the anchor
    // is a non-null array access for this cast.
    return PhpPsiUtil.areElementsEquivalent(element.getValue(), ((ArrayAccessExpression)myAnchor).getValue());
  }

  public static boolean nonConstantIndexValue(@Nullable PsiElement anchor) {
    // True only for an array access whose index value is neither a number nor a string literal; a
    // missing index or any other element gives false.
    if (anchor instanceof ArrayAccessExpression) {
      ArrayIndex index = ((ArrayAccessExpression)anchor).getIndex();
      PhpPsiElement indexValue = index != null ? index.getValue() : null;
      if (indexValue != null && !PhpDfaBasedArrayAnalyzerProcessor.isStaticIndexValue(indexValue)) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected PhpPreviousDfaAnalyzerProcessor createProcessor(TextRange outerRange) {
    // The copy keeps every setting except the outer range.
    return new PhpPreviousArrayDfaAnalyzerProcessor(myProject, myArgumentName, (ArrayAccessExpression)myAnchor, myStopOnNegations,
                                                    outerRange, myCurrentState, myGlobal);
  }

  @Override
  protected @NotNull PhpPreviousDfaBaseStateConditionDFAnalyzer createAnalyzer(boolean stopOnNegations) {
    // This analyzer is always created with reversed binary expressions turned off.
    return new PhpDfaBasedArrayAnalyzerProcessor.PhpArrayDfaBaseStateConditionDFAnalyzer((ArrayAccessExpression)myAnchor, myGlobal, stopOnNegations, false);
  }

  @Override
  protected CharSequence computeVariableName(PsiElement variable) {
    // Requires an array access; its key, or null, serves as the variable name for the base
    // processor.
    return PhpDfaBasedArrayAnalyzerProcessor.computeArrayName((ArrayAccessExpression)variable);
  }

  public static PhpPreviousArrayDfaAnalyzerProcessor createFromVariableName(@NotNull Project project,
                                                                            String stateVariableName,
                                                                            PsiElement condition,
                                                                            boolean stopOnNegations,
                                                                            TextRange outerTextRange,
                                                                            PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> currentState,
                                                                            boolean global) {
    // The condition itself is part of the search, and the first access whose key equals
    // stateVariableName is taken, so that name must not be null.
    ArrayAccessExpression fieldReference = ContainerUtil.find(PhpPsiUtil.findChildrenNonStrict(condition, ArrayAccessExpression.class),
                                                              element -> {
                                                                return stateVariableName.equals(
                                                                  PhpDfaBasedArrayAnalyzerProcessor.computeArrayName(element));
                                                              });
    // Returns null when no access in the condition has that key.
    return fieldReference != null
           ? new PhpPreviousArrayDfaAnalyzerProcessor(project, stateVariableName, fieldReference, stopOnNegations,
                                                      outerTextRange, currentState, global) : null;
  }

  // Array element state names have the form "<array>#<index>"
  public static boolean applicable(String stateVariableName) {
    // The '#' must sit after the first character, so a name that starts with it or lacks it is
    // rejected; in "a#0" it sits at 1 and the check passes.
    return stateVariableName.indexOf('#') > 0;
  }

  @Override
  public boolean registerStateFromAssignedValue(PhpInstruction instruction,
                                                @Nullable PsiElement value,
                                                @Nullable PsiElement variable) {
    // Array-literal keys get the first chance; only when none registers a state does the base
    // processor handle the value.
    if (PhpPreviousFunctionDfaAnalyzerProcessor.doRegisterStateFromArrayKeyInInit(value, (ArrayHashElement element) -> {
      return tryRegisterArrayKeyAssignment(instruction, element, variable);
    })) {
      return true;
    }
    else {
      return super.registerStateFromAssignedValue(instruction, value, variable);
    }
  }

  private boolean tryRegisterArrayKeyAssignment(PhpInstruction instruction, ArrayHashElement element, PsiElement variable) {
    PhpPsiElement key = element.getKey();
    PhpPsiElement value = element.getValue();
    // Entries without a key or a value never match.
    if (key != null && value != null) {
      // Built the same way as the anchor's key, so $a = ['x' => null] gives the same key as
      // $a['x'] and null's state is registered under it.
      String declaredArrayName = PhpDfaBasedArrayAnalyzerProcessor.computeArrayName(variable, key);
      // A null anchor never matches here, unlike in sameElement.
      if (myAnchor != null && declaredArrayName != null &&
          declaredArrayName.equals(PhpDfaBasedArrayAnalyzerProcessor.computeArrayName((ArrayAccessExpression)myAnchor))) {
        return doRegisterStateFromAssignedValue(instruction, value, declaredArrayName);
      }
    }
    return false;
  }
}
