/*
 * Specializes array-access type analysis to one variable name, optionally with a key. Array-access
 * instructions match by variable name, and the nested data-flow analyzer from createAnalyzer
 * matches array values that are Variable elements with that name. A variable access that
 * overwrites the tracked variable ends the walk through handlePreliminaryTraversalEnd and returns
 * false; every other variable access goes to the parent processing.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Variable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpVariableArrayAccessTypeAnalyzer extends PhpArrayAccessTypeAnalyzer {
  @NotNull
  private final CharSequence myVariableName;

  /**
   * key may be null and is passed unchanged to the parent.
   */
  public PhpVariableArrayAccessTypeAnalyzer(@NotNull CharSequence variableName, @Nullable PsiElement key) {
    super(key);
    myVariableName = variableName;
  }

  @Override
  protected boolean isSameValue(PhpArrayAccessInstruction curInstruction) {
    return PhpLangUtil.equalsVariableNames(myVariableName, curInstruction.getVariableName());
  }

  @Override
  public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
    if (PhpLangUtil.equalsVariableNames(myVariableName, instruction.getVariableName())) {
      // Only an access that elementOverwritten judges to overwrite this variable ends processing
      // here; other accesses and other names fall through to the parent.
      if (elementOverwritten(instruction.getAccess(), instruction.getAnchor())) {
        handlePreliminaryTraversalEnd();
        return false;
      }
    }

    return super.processAccessVariableInstruction(instruction);
  }

  @NotNull
  @Override
  protected PhpArrayAccessTypeDFAnalyzer createAnalyzer(@Nullable PsiElement key) {
    // The nested analyzer receives the same name and key, so both levels track the same variable.
    return new PhpVariableArrayAccessTypeDFAnalyzer(myVariableName, key);
  }

  private static final class PhpVariableArrayAccessTypeDFAnalyzer extends PhpArrayAccessTypeDFAnalyzer {
    @NotNull
    private final CharSequence myVariableName;

    private PhpVariableArrayAccessTypeDFAnalyzer(@NotNull CharSequence variableName, @Nullable PsiElement key) {
      super(key);
      myVariableName = variableName;
    }

    @Override
    protected boolean isSameArrayValue(PsiElement arrayValue) {
      // Any array value that is not a Variable element never matches, whatever its name.
      return arrayValue instanceof Variable && PhpLangUtil.equalsVariableNames(myVariableName, ((Variable)arrayValue).getNameCS());
    }
  }
}
