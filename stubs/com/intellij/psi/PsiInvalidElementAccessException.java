// Stand-in for the IDE platform's PsiInvalidElementAccessException: thrown on access to a PSI element that is no longer valid.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public class PsiInvalidElementAccessException extends RuntimeException {
  private final PsiElement myElement;

  public PsiInvalidElementAccessException(@Nullable PsiElement element) { this(element, (String)null); }

  public PsiInvalidElementAccessException(@Nullable PsiElement element, @Nullable String message) {
    super(message == null ? "Element is not valid: " + element : message);
    myElement = element;
  }

  public @Nullable PsiElement getPsiElement() { return myElement; }
}
