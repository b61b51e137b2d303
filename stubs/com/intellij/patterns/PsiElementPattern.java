// Stand-in for the IDE platform's PsiElementPattern: a test on a PSI element built from conditions.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Predicate;

public class PsiElementPattern<T extends PsiElement> {
  private final Class<T> myClass;
  private final Predicate<T> myCondition;

  public PsiElementPattern(@NotNull Class<T> aClass, @NotNull Predicate<T> condition) {
    myClass = aClass;
    myCondition = condition;
  }

  /** Also requires the element's parent to be of the class. */
  public @NotNull PsiElementPattern<T> withParent(@NotNull Class<? extends PsiElement> parentClass) {
    return new PsiElementPattern<>(myClass, myCondition.and(e -> parentClass.isInstance(e.getParent())));
  }

  public boolean accepts(@Nullable Object o, @Nullable ProcessingContext context) {
    return myClass.isInstance(o) && myCondition.test(myClass.cast(o));
  }

  public boolean accepts(@Nullable Object o) {
    return accepts(o, new ProcessingContext());
  }
}
