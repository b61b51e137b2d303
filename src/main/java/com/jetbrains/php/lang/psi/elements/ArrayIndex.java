/*
 * The index part of an array access; its inner value may be null.
 */
package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.Nullable;

public interface ArrayIndex extends PhpReference {
  @Nullable
  PhpPsiElement getValue();

}
