/*
 * Finds the earlier data-flow state of a field reference such as $obj->prop, under the same
 * variable-dot-field key used by PhpDfaBasedFieldAnalyzerProcessor. The overridden instruction
 * handlers set the field's state to UNKNOWN and stop in three cases: the owning variable is
 * modified or read, a method is called on that variable, or the field itself is modified without a
 * state taken from an assigned value. createFromVariableName turns a key back into the matching
 * field reference inside a condition. getState merges the flow-derived state with one built from
 * the field's declared types.
 */
package com.jetbrains.php.lang.inspections.controlFlow.constantCondition.field;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.controlFlow.PhpConditionAlreadyCheckedInspection;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpStateArgumentInfo;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.FieldImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPreviousFieldDfaAnalyzerProcessor extends PhpPreviousDfaAnalyzerProcessor {
  public PhpPreviousFieldDfaAnalyzerProcessor(@NotNull Project project, String argumentName, @NotNull FieldReference reference, boolean stopOnNegations, TextRange outerTextRange,
                                              PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> currentState, boolean global) {
    // The field name is passed as the base class's variable name, while argumentName is kept
    // separately and later keys the declared-type state.
    super(project, reference.getName(), argumentName, stopOnNegations, outerTextRange, reference, currentState, global);

    PhpStateArgumentInfo fieldReferenceInfo = PhpStateArgumentInfo.tryCreateInfo(reference, global);
    if (fieldReferenceInfo != null) {
      // Extends the inherited dependency checkers with those derived from the field reference;
      // this call always passes true, unlike the one below, which passes global.
      myStateDependenciesCheckers = ContainerUtil.union(myStateDependenciesCheckers, fieldReferenceInfo.doGetStateDependenciesCheckers(true));
    }

    // When the reference has no plain name, the checkers of the variable node that
    // PhpStateArgumentInfo finds in it are added too; a missing node or info adds nothing.
    if (StringUtil.isEmpty(reference.getName())) {
      Variable variableNameNode = PhpStateArgumentInfo.getVariableNameNode(reference);
      PhpStateArgumentInfo info = variableNameNode != null ? PhpStateArgumentInfo.tryCreateInfo(variableNameNode, global) : null;
      if (info != null) {
        myStateDependenciesCheckers = ContainerUtil.union(myStateDependenciesCheckers, info.doGetStateDependenciesCheckers(global));
      }
    }
  }

  @Override
  protected boolean sameVariableName(CharSequence name) {
    // Same rule as the outer field processor, but a null name matches only when there is no
    // anchor.
    return myAnchor == null || name != null && name.equals(PhpDfaBasedFieldAnalyzerProcessor.computeFieldName((FieldReference)myAnchor));
  }

  @Override
  public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
    // The base handling runs first and may already end processing; only if it continues is the
    // owning-variable check applied.
    if (!super.processAccessVariableInstruction(instruction)) {
      return false;
    }

    PhpAccessInstruction.Access access = instruction.getAccess();
    PhpExpression classReference = myAnchor != null ? ((FieldReference)myAnchor).getClassReference() : null;
    // Any modifying access, or a ReadOrReadRefAccess, to the variable that owns the anchored field
    // means the field's value is no longer known, so the state is reset to UNKNOWN at this
    // instruction and processing stops.
    if (classReference instanceof Variable &&
        PhpLangUtil.equalsVariableNames(classReference.getName(), instruction.getVariableName()) &&
        (PhpConditionAlreadyCheckedInspection.isModifyingAccess(access, myGlobal) ||
         access instanceof PhpAccessInstruction.ReadOrReadRefAccess)) {
      setState(new PhpVariableDfaStateWithInstruction<>(PhpDfaBasedFieldAnalyzerProcessor.computeFieldName((FieldReference)myAnchor), PhpDfaBasedTypeState.UNKNOWN, instruction));
      return false;
    }

    return true;
  }

  @Override
  public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
    FunctionReference reference = instruction.getFunctionReference();
    Variable myClassReference = myAnchor != null ? ObjectUtils.tryCast(((FieldReference)myAnchor).getClassReference(), Variable.class) : null;
    // A method call on the variable that owns the field, e.g. $obj->reset() while tracking
    // $obj->prop, may change the field, so the state becomes UNKNOWN and processing stops; plain
    // functions and methods on other receivers go to the base handling.
    if (reference instanceof MethodReference) {
      PhpExpression classReference = ((MethodReference)reference).getClassReference();
      if (myClassReference != null && classReference instanceof Variable &&
          PhpLangUtil.equalsVariableNames(classReference.getName(), myClassReference.getName())) {
        setState(new PhpVariableDfaStateWithInstruction<>(PhpDfaBasedFieldAnalyzerProcessor.computeFieldName((FieldReference)myAnchor), PhpDfaBasedTypeState.UNKNOWN, instruction));
        return false;
      }
    }

    return super.processPhpCallInstruction(instruction);
  }

  @Override
  public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
    PhpAccessInstruction.Access access = instruction.getAccess();
    // For an access to the anchored field itself, a state taken from an assigned value wins;
    // failing that, a modifying access makes it UNKNOWN, and plain reads fall through to the base
    // handling.
    if (sameElement(instruction.getAnchor())) {
      if (registerStateFromAssignedValue(instruction)) {
        return false;
      }

      if (PhpConditionAlreadyCheckedInspection.isModifyingAccess(access, myGlobal)) {
        setState(new PhpVariableDfaStateWithInstruction<>(PhpDfaBasedFieldAnalyzerProcessor.computeFieldName((FieldReference)myAnchor), PhpDfaBasedTypeState.UNKNOWN, instruction));
        return false;
      }
    }

    return super.processAccessFieldByVariableInstruction(instruction);
  }

  @Override
  public boolean sameElement(@Nullable PsiElement element) {
    // Only field references count; with an anchor they must also be equivalent to it per
    // PhpPsiUtil.
    return element instanceof FieldReference && (myAnchor == null || PhpPsiUtil.areElementsEquivalent(element, myAnchor));
  }

  @Override
  protected PhpPreviousDfaAnalyzerProcessor createProcessor(TextRange outerRange) {
    // The nested processor for an outer range copies every setting of this one, including the
    // anchor and the current state.
    return new PhpPreviousFieldDfaAnalyzerProcessor(myProject, myArgumentName, (FieldReference)myAnchor, myStopOnNegations, outerRange, myCurrentState, myGlobal);
  }

  @Override
  protected @NotNull PhpPreviousDfaBaseStateConditionDFAnalyzer createAnalyzer(boolean stopOnNegations) {
    // The reversed-binary-expression flag is always false for analyzers made here.
    return new PhpDfaBasedFieldAnalyzerProcessor.PhpFieldDfaBaseStateConditionDFAnalyzer((FieldReference)myAnchor, myGlobal, stopOnNegations, false);
  }

  @Override
  protected CharSequence computeVariableName(PsiElement variable) {
    // The cast assumes a field reference; the result is null when its object is not a plain
    // variable.
    return PhpDfaBasedFieldAnalyzerProcessor.computeFieldName(((FieldReference)variable));
  }

  // State variable names of fields have the form "variable.field"
  public static PhpPreviousFieldDfaAnalyzerProcessor createFromVariableName(@NotNull Project project,
                                                                                   String stateVariableName,
                                                                                   PsiElement condition,
                                                                                   boolean stopOnNegations,
                                                                                   TextRange outerTextRange,
                                                                                   PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> currentState, boolean global) {
    // Splits at the first dot: "obj.prop" gives variable obj and field prop, and "a.b.c" gives a
    // and b.c; a key that starts with a dot or has none returns null.
    int pos = stateVariableName.indexOf('.');
    if (pos > 0) {
      String variableName = stateVariableName.substring(0, pos);
      String fieldName = stateVariableName.substring(pos + 1);
      // The first field reference in the condition becomes the anchor if its object is a variable
      // named variableName and its field name matches, or both names are empty; if none matches,
      // null is returned.
      FieldReference fieldReference = ContainerUtil.find(
        PhpPsiUtil.findChildrenNonStrict(condition, FieldReference.class),
        candidate -> {
        FieldReference f = candidate;
        return f.getClassReference() instanceof Variable &&
               PhpLangUtil.equalsVariableNames(f.getClassReference().getName(), variableName) &&
               (PhpLangUtil.equalsFieldNames(f.getName(), fieldName) || (StringUtil.isEmpty(f.getName()) && StringUtil.isEmpty(fieldName)));
      });

      return fieldReference != null ? new PhpPreviousFieldDfaAnalyzerProcessor(project, stateVariableName, fieldReference, stopOnNegations, outerTextRange, currentState, global) : null;
    }

    return null;
  }

  public static boolean applicable(String stateVariableName) {
    // This is the same test as createFromVariableName's guard, so a key passing here can still
    // yield null there when no field reference in the condition matches.
    return stateVariableName.indexOf('.') > 0;
  }

  @Override
  public @Nullable PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> getState() {
    // The declared-type state and the flow state are composed under this label; either of them may
    // be null.
    return composeStates(getStateFromResolvedFieldTypes(), super.getState(), "COMBINED WITH FIELD DECLARED TYPE");
  }

  private @Nullable PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> getStateFromResolvedFieldTypes() {
    // Declared types are consulted only in global mode and with an anchor.
    if (myGlobal && myAnchor != null) {
      Collection<FieldImpl> fields = ((FieldReference)myAnchor).multiResolveStrict(FieldImpl.class);
      // Declared types of every strictly resolved field are merged into one PhpType, starting from
      // an empty one, so no resolved fields gives an empty type.
      PhpType type = fields.stream().map(f -> f.getDeclaredType().global(myProject)).reduce(new PhpType(), PhpType::add);

      PhpDfaBasedTypeState state = PhpDfaBaseStateConditionDFAnalyzer.createCompositeTypeFromReferenceResolvedType((FieldReference)myAnchor, type);
      if (state != null) {
        PhpAccessFieldByVariableInstruction instruction =
          PhpControlFlowUtil.getAccessInstruction((FieldReference)myAnchor, PhpAccessFieldByVariableInstruction.class);
        // The declared-type state is attached only when the anchor's own access instruction is a
        // read or read-by-reference, so writes or a missing instruction give null; it is keyed by
        // myArgumentName, not the field key.
        if (instruction != null && (instruction.getAccess().isRead() || instruction.getAccess().isReadRef())) {
          return new PhpVariableDfaStateWithInstruction<>(myArgumentName, state, instruction);
        }
      }
    }

    return null;
  }
}
