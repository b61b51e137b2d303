package com.jetbrains.php.lang.psi.elements;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * <code>
 *   class Cls extends Cls2
 * </code>
 */
public interface ExtendsList extends PhpPsiElement {
  /**
   * Never null; empty when there is no extends clause.
   */
  @NotNull
  List<ClassReference> getReferenceElements();
}
