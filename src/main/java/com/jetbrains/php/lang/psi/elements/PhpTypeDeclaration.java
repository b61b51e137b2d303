/*
 * Type declaration that lists its class references, reports its nullability and intersection form,
 * and rewrites itself through update.
 */
package com.jetbrains.php.lang.psi.elements;

import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface PhpTypeDeclaration extends PhpPsiElement, PhpTypedElement {
  @NotNull Collection<ClassReference> getClassReferences();

  boolean isNullable();

  boolean isIntersection();

  void update(@NotNull PhpType type);
}
