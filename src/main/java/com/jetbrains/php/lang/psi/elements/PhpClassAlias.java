/*
 * A class that is an alias; its original may be null.
 */
package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.Nullable;

public interface PhpClassAlias extends PhpClass {
  @Nullable
  PhpClass getOriginal();
}
