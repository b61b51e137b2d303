/*
 * Base PHP PSI element with nullable navigation to its first child and its neighbours; EMPTY_ARRAY
 * is a shared zero-length result.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.NavigatablePsiElement;

import org.jetbrains.annotations.Nullable;

public interface PhpPsiElement extends NavigatablePsiElement {

  PhpPsiElement[] EMPTY_ARRAY = new PhpPsiElement[0];

  @Nullable
  PhpPsiElement getFirstPsiChild();

  @Nullable
  PhpPsiElement getNextPsiSibling();

  @Nullable
  PhpPsiElement getPrevPsiSibling();
}
