// Stand-in for the IDE platform's CheckUtil: checks made before the PSI is changed.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

public final class CheckUtil {
  private CheckUtil() { }

  public static void checkWritable(@NotNull PsiElement element) throws IncorrectOperationException {
    if (!element.isWritable()) throw new IncorrectOperationException("cannot modify a read-only element: " + element);
  }
}
