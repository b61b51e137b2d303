// Stand-in for the IDE platform's ReadWriteAccessDetector: tells whether a reference reads or writes what it names.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ReadWriteAccessDetector {
  public static final ExtensionPointName<ReadWriteAccessDetector> EP_NAME = ExtensionPointName.create("com.intellij.readWriteAccessDetector");

  public enum Access { Read, Write, ReadWrite }

  public static @Nullable ReadWriteAccessDetector findDetector(@NotNull PsiElement element) {
    for (ReadWriteAccessDetector detector : EP_NAME.getExtensionList()) {
      if (detector.isReadWriteAccessible(element)) return detector;
    }
    return null;
  }

  public abstract boolean isReadWriteAccessible(@NotNull PsiElement element);

  public abstract boolean isDeclarationWriteAccess(@NotNull PsiElement element);

  public abstract @NotNull Access getReferenceAccess(@NotNull PsiElement referencedElement, @NotNull PsiReference reference);

  public abstract @NotNull Access getExpressionAccess(@NotNull PsiElement expression);
}
