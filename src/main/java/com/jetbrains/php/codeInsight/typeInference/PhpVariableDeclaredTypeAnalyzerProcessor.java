/*
 * Finds the declared type of one variable. A doc declaration naming it records the doc-declared
 * type; a write to it with an assigned value either records the anchor's doc type or, when the
 * tracked variable is itself a write, only reports whether that write is the variable's own. Names
 * are compared by exact content with contentEquals.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpVariableDocDeclarationInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Variable;

import org.jetbrains.annotations.NotNull;

public class PhpVariableDeclaredTypeAnalyzerProcessor extends PhpTypeAnalyzerProcessor {
  @NotNull
  private final String myVariableName;

  @NotNull
  private final Variable myVariable;

  private final boolean myIsWriteAccess;

  public PhpVariableDeclaredTypeAnalyzerProcessor(@NotNull Variable variable) {
    myVariableName = variable.getName();
    myVariable = variable;
    // Read once at construction with the argument false; it fixes which branch matching
    // assignments take for this processor's lifetime.
    myIsWriteAccess = myVariable.isWriteAccess(false);
  }

  @Override
  public boolean processVariableDocDeclarationInstruction(PhpVariableDocDeclarationInstruction instruction) {
    if (myVariableName.contentEquals(instruction.getVariableName())) {
      setType(instruction.getPhpDocVariable().getType());
      // A matching doc declaration records its type and returns false.
      return false;
    }
    return true;
  }

  @Override
  public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
    if (myVariableName.contentEquals(instruction.getVariableName()) && instruction.getAccess().isWrite() &&
        ((PhpAccessVariableInstructionImpl)instruction).getAssignedValue() != null) {
      PhpPsiElement anchor = instruction.getAnchor();
      if (myIsWriteAccess) {
        // Nothing is recorded here; the result is true only when the write's anchor is the tracked
        // variable element itself, compared by reference.
        return anchor == myVariable;
      }
      else if (anchor instanceof PhpNamedElement) {
        // A named anchor contributes its doc type; any other anchor records nothing but still
        // returns false.
        setType(((PhpNamedElement)anchor).getDocType());
      }
      return false;
    }

    // Other names, reads and writes with no assigned value go to the base handling.
    return super.processAccessVariableInstruction(instruction);
  }
}
