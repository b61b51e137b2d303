// Stand-in for the IDE platform's JsonDialectUtil: tells plain JSON from its dialects.
package com.intellij.json;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;

public final class JsonDialectUtil {
  private JsonDialectUtil() { }

  /** Whether the element's file is plain JSON (the JSON language itself, not a dialect based on it). */
  public static boolean isStandardJson(@Nullable PsiElement element) {
    if (element == null) return false;
    PsiFile file = element.getContainingFile();
    return (file != null ? file.getLanguage() : element.getLanguage()) == JsonLanguage.INSTANCE;
  }
}
