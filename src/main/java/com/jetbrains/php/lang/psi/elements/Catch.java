/*
 * A catch clause that yields the caught variable, which may be null, and a non-null collection of
 * exception class references, which can hold several types.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <code>catch(Exception $e) {}</code>
 */
public interface Catch extends ControlStatement {
  @Nullable
  Variable getException();

  @NotNull
  Collection<ClassReference> getExceptionTypes();

  Condition<PsiElement> INSTANCEOF = use -> use instanceof Catch;
}
