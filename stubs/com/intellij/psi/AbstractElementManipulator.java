// Stand-in for the IDE platform's AbstractElementManipulator: a manipulator whose whole-content change goes through the range form.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractElementManipulator<T extends PsiElement> implements ElementManipulator<T> {
  @Override
  public @Nullable T handleContentChange(@NotNull T element, String newContent) throws IncorrectOperationException {
    return handleContentChange(element, getRangeInElement(element), newContent);
  }

  /** By default the whole text of the element. */
  @Override
  public @NotNull TextRange getRangeInElement(@NotNull T element) {
    return new TextRange(0, element.getTextLength());
  }
}
