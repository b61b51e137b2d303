// Stand-in for the IDE platform's FileModifier: an action that changes files, run as a write command.
package com.intellij.codeInsight.intention;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileModifier {
  /** Marks a field of an action that is safe to share with the copy the action runs on for a preview. */
  @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
  @java.lang.annotation.Target(java.lang.annotation.ElementType.FIELD)
  @interface SafeFieldForPreview {
  }

  /** Whether the host runs the action inside a write action. */
  default boolean startInWriteAction() { return true; }

  /** The element whose file must be writable before the action runs; the file itself by default. */
  default @Nullable PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) { return currentFile; }

  /** The action to run on a copy of the file when its result is previewed; this action itself by default. */
  default @Nullable FileModifier getFileModifierForPreview(@NotNull PsiFile target) { return this; }
}
