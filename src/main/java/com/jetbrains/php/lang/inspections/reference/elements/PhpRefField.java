/*
 * Contract for a PHP class field node: it exposes the Field PSI, read, write and initializer-only
 * use, derived fields and an optional mirror field.
 */
package com.jetbrains.php.lang.inspections.reference.elements;

import com.jetbrains.php.lang.psi.elements.Field;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpRefField extends PhpRefElement, PhpRefClassMember {

  PhpRefField @NotNull [] EMPTY_FIELD_ARRAY = new PhpRefField[0];

  @Override
  @Nullable
  Field getPhpElement();

  boolean isConstant();

  boolean isOnlyAssignedInInitializer();

  boolean isForWriting();

  boolean isForReading();

  @NotNull
  Collection<PhpRefField> getDerivedFields();

  @Nullable
  PhpRefField getRefMirror();
}
