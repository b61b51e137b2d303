package com.jetbrains.smarty.lang.injection;

import com.intellij.patterns.InitialPatternCondition;
import com.intellij.patterns.PsiElementPattern;
import com.jetbrains.smarty.lang.psi.SmartyTag;

import org.jetbrains.annotations.NotNull;

/**
 * Pattern over Smarty tags; Self lets chained pattern methods keep the concrete subclass type.
 */
public class SmartyElementPattern<T extends SmartyTag, Self extends SmartyElementPattern<T, Self>> extends PsiElementPattern<T, Self> {
  /**
   * Matches elements of the given tag class.
   */
  public SmartyElementPattern(Class<T> aClass) {
    super(aClass);
  }

  /**
   * Starts from a custom initial condition instead of a class check.
   */
  public SmartyElementPattern(@NotNull InitialPatternCondition<T> condition) {
    super(condition);
  }

  /**
   * Fixes Self to itself so callers need only the element type.
   */
  public static class Capture<T extends SmartyTag> extends SmartyElementPattern<T, Capture<T>> {
    public Capture(Class<T> aClass) {
      super(aClass);
    }

    public Capture(@NotNull InitialPatternCondition<T> condition) {
      super(condition);
    }
  }
}
