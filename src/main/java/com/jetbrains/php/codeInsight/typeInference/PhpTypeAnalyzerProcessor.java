/*
 * Base instruction processor that accumulates a type while control-flow instructions are handed to
 * it: subclasses call setType for each match, and callers read the union through getType
 * afterwards.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;

import org.jetbrains.annotations.NotNull;

public class PhpTypeAnalyzerProcessor extends PhpInstructionProcessor {
  /**
   * Null until the first setType, so a processor that never matched allocates no type.
   */
  private PhpType myType;

  protected void setType(@NotNull PhpType type) {
    if (myType == null) {
      myType = new PhpType();
    }

    myType.add(type);
  }

  @NotNull
  public PhpType getType() {
    // A never-set and an empty accumulated type both yield PhpType.EMPTY, so callers never receive
    // null.
    return (myType != null && !myType.isEmpty()) ? myType : PhpType.EMPTY;
  }

  protected void resetType() {
    // Clearing to null makes the next setType start a fresh union instead of adding to the old
    // one.
    myType = null;
  }

  protected boolean processAccessInstruction(@NotNull PhpAccessInstruction accessInstruction) {
    PhpPsiElement curAnchor = accessInstruction.getAnchor();

    if (curAnchor instanceof PhpTypedElement) {
      setType(PhpTypeInfo.getType(curAnchor));
    }
    // Returns false whether or not the anchor was typed; an untyped anchor records nothing.
    return false;
  }
}
