/*
 * Returns the file name as quick-navigation info when the element is a Blade file implementation,
 * and null for any other element. The original element is not used.
 */
package com.jetbrains.php.blade.injection;

import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.blade.psi.BladeFileImpl;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

/**
 * Provides quick navigation info for Blade files.
 */
public class BladeInjectedPhpDocumentationProvider implements DocumentationProvider {
  @Nullable
  @Nls
  @Override
  public String getQuickNavigateInfo(PsiElement element, PsiElement originalElement) {
    if (element instanceof BladeFileImpl) {
      return ((BladeFileImpl)element).getName();
    }
    return null;
  }
}
