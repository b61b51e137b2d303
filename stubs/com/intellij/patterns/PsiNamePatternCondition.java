// Stand-in for the IDE platform's PsiNamePatternCondition: tests the name of a named PSI element with a string pattern.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiNamePatternCondition<T extends PsiElement> extends PropertyPatternCondition<T, String> {
  public PsiNamePatternCondition(@Nullable String methodName, @NotNull ElementPattern<String> namePattern) {
    super(methodName, namePattern);
  }

  public @NotNull ElementPattern<String> getNamePattern() {
    @SuppressWarnings("unchecked") ElementPattern<String> pattern = (ElementPattern<String>)getValuePattern();
    return pattern;
  }

  @Override
  public @Nullable String getPropertyValue(@NotNull Object o) {
    return o instanceof PsiNamedElement ? ((PsiNamedElement)o).getName() : null;
  }
}
