package com.jetbrains.php.refactoring.introduce.introduceConstant;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseSettings;

import org.jetbrains.annotations.Nullable;

/**
 * Settings of introduce constant: where the constant goes (the class or file scope, or another
 * class), its visibility in a class, and "define()" or "const" syntax in a file.
 */
public interface PhpIntroduceConstantSettings extends PhpIntroduceBaseSettings {
  @Nullable
  PsiElement getScope();

  @Nullable
  PhpModifier.Access getAccess();

  boolean isDefineSyntax();

  /**
   * The class the constant goes to instead of the scope, or null.
   */
  @Nullable
  String getTargetClassFqn();

  /**
   * Does nothing by default.
   */
  default void setAllOccurrencesByDefault(boolean value) {
  }
}
