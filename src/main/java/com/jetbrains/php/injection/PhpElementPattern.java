package com.jetbrains.php.injection;

import com.intellij.patterns.InitialPatternCondition;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * The element pattern of PHP PSI: a PSI element pattern whose conditions PhpPatterns builds for
 * PHP elements (function references, their arguments, string literals).
 */
public class PhpElementPattern<T extends PsiElement, Self extends PhpElementPattern<T, Self>> extends PsiElementPattern<T, Self> {
  protected PhpElementPattern(@NotNull Class<T> aClass) {
    super(aClass);
  }

  protected PhpElementPattern(@NotNull InitialPatternCondition<T> condition) {
    super(condition);
  }

  /**
   * Fixes Self to Capture itself, so chained conditions keep returning Capture<T>. Use it when no
   * pattern subclass is needed.
   */
  public static class Capture<T extends PsiElement> extends PhpElementPattern<T, Capture<T>> {
    public Capture(@NotNull Class<T> aClass) {
      super(aClass);
    }

    public Capture(@NotNull InitialPatternCondition<T> condition) {
      super(condition);
    }
  }
}
