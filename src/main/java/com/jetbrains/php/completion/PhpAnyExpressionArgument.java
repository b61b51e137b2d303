/*
 * Provides a single shared expected-argument value, "%", standing for any expression; it resolves
 * to no named element and never matches an actual argument.
 */
package com.jetbrains.php.completion;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionScalarArgument;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents any expression as completion argument.
 */
public class PhpAnyExpressionArgument extends PhpExpectedFunctionScalarArgument {

  public static final PhpAnyExpressionArgument INSTANCE = new PhpAnyExpressionArgument();
  public static final String VALUE = "%";

  /**
   * The private constructor keeps INSTANCE the only instance.
   */
  private PhpAnyExpressionArgument() {
    super(VALUE, 0, 0, null, false, "", false);
  }

  @Override
  @Nullable
  public PhpNamedElement getNamedElement(@NotNull Project project) {
    return null;
  }

  @Override
  public boolean matches(@NotNull PsiElement actualArgument) {
    // Rejects every actual argument, regardless of its content.
    return false;
  }
}
