package com.jetbrains.php.lang.psi.elements;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Instances of this class represents class implements lists.
 */
public interface ImplementsList extends PhpPsiElement {
  /**
   * Returns class interface class references.
   */
  @NotNull
  List<ClassReference> getReferenceElements();
}
