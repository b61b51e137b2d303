/*
 * Reference-graph contract for a parameter of a function or method: its PHP element, its position
 * among the owner's parameters, and whether it is read, written or a promoted field.
 */
package com.jetbrains.php.lang.inspections.reference.elements;

import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import org.jetbrains.annotations.Nullable;

public interface PhpRefParameter extends PhpRefElement {
  PhpRefParameter[] EMPTY_ARRAY = new PhpRefParameter[0];

  @Nullable
  @Override
  PhpNamedElement getPhpElement();

  boolean isUsedForReading();

  boolean isUsedForWriting();

  int getIndex();

  void paramReferenced(boolean forWriting);

  boolean isPromotedField();
}
