/*
 * Test location pointing at a method with an optional data set. It also carries the class the
 * caller names as the method's container, stored as given rather than derived from the method.
 */
package com.jetbrains.php.phpunit;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMethodLocation extends PhpPsiLocationWithDataSet<Method> {
  @NotNull
  private final PhpClass myContainingClass;

  public PhpMethodLocation(@NotNull Project project,
                           @NotNull Method psiElement,
                           @NotNull PhpClass containingClass,
                           @Nullable String dataSet) {
    super(project, psiElement, dataSet);
    myContainingClass = containingClass;
  }

  @NotNull
  public PhpClass getContainingClass() {
    return myContainingClass;
  }
}
