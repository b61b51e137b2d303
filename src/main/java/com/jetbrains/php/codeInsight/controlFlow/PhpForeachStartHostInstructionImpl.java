/*
 * Host instruction marking where a foreach body starts, anchored on the iterated array expression,
 * which getArray returns.
 */
package com.jetbrains.php.codeInsight.controlFlow;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpHostInstructionImpl;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class PhpForeachStartHostInstructionImpl extends PhpHostInstructionImpl {
  public PhpForeachStartHostInstructionImpl(@NotNull PsiElement array) {
    super(array);
  }

  @NotNull
  public PsiElement getArray() {
    // The constructor requires a non-null element, so the anchor should be set; requireNonNull
    // throws at once if it is ever null.
    return Objects.requireNonNull(getAnchor());
  }

  @Override
  public String toString() {
    return super.toString() + " FOREACH BODY START";
  }
}
