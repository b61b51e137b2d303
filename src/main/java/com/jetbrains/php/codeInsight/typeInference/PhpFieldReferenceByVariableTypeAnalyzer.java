package com.jetbrains.php.codeInsight.typeInference;

import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks back from an access of {@code $var->field} and collects the type of the field from the nearest earlier
 * access of the same field through the same variable, or from a condition that checks it. The result is
 * ambiguous when some path reaches the start of the scope, or a new value of the variable, without such an
 * access: the field then may also have any type its declaration allows.
 */
public class PhpFieldReferenceByVariableTypeAnalyzer extends PhpTypeAnalyzerProcessor {
  private final @NotNull PhpAccessFieldByVariableInstruction myInstruction;
  private final @NotNull CharSequence myFieldName;
  private final @Nullable CharSequence myVariableName;
  /**
   * Once set, this stays set for the rest of the walk.
   */
  private boolean myAmbiguousResult;

  public PhpFieldReferenceByVariableTypeAnalyzer(@NotNull PhpAccessFieldByVariableInstruction instruction, @NotNull CharSequence fieldName,
                                                 @Nullable CharSequence variableName) {
    myInstruction = instruction;
    myFieldName = fieldName;
    myVariableName = variableName;
  }

  public boolean isAmbiguousResult() {
    return myAmbiguousResult;
  }

  @Override
  public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
    // The access the walk started from is skipped, so it never answers for itself.
    if (instruction != myInstruction && myInstruction.isSameFieldReference(instruction)) {
      return processAccessInstruction(instruction);
    }
    return true;
  }

  @Override
  public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
    // a new value of the variable is another object: what was known of its field ends here
    if (myVariableName != null && instruction.getAccess().isWrite() &&
        PhpLangUtil.equalsVariableNames(myVariableName, instruction.getVariableName())) {
      myAmbiguousResult = true;
      return false;
    }
    return true;
  }

  @Override
  public boolean processConditionInstruction(PhpConditionInstruction instruction) {
    // A condition that checks the field gives a type; a non-empty one ends the walk on this path.
    PhpType type = new PhpFieldReferenceByVariableTypeDFAnalyzer(myFieldName, myVariableName).performDFA(instruction);
    if (!type.isEmpty()) {
      setType(type);
      return false;
    }
    return true;
  }

  @Override
  public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
    // The start of the scope was reached without any access of the field. The field may hold
    // anything its declaration allows, and the walk is not stopped.
    myAmbiguousResult = true;
    return true;
  }
}
