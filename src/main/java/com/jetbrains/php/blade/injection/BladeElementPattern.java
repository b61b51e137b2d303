/*
 * A PSI element pattern limited to BladeInjectableText elements; Capture fixes the self type so
 * that chained pattern methods keep returning Capture<T>.
 */
package com.jetbrains.php.blade.injection;

import com.intellij.patterns.InitialPatternCondition;
import com.intellij.patterns.PsiElementPattern;
import com.jetbrains.php.blade.psi.BladeInjectableText;

import org.jetbrains.annotations.NotNull;

public class BladeElementPattern<T extends BladeInjectableText, Self extends BladeElementPattern<T, Self>> extends PsiElementPattern<T, Self> {
  public BladeElementPattern(Class<T> aClass) {
    super(aClass);
  }

  public BladeElementPattern(@NotNull InitialPatternCondition<T> condition) {
    super(condition);
  }

  public static class Capture<T extends BladeInjectableText> extends BladeElementPattern<T, Capture<T>> {
    public Capture(@NotNull InitialPatternCondition<T> condition) {
      super(condition);
    }
  }
}
