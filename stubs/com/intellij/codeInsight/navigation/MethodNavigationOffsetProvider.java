// Stand-in for the IDE platform's MethodNavigationOffsetProvider: the offsets that next/previous method navigation stops at.
package com.intellij.codeInsight.navigation;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;

public interface MethodNavigationOffsetProvider {
  ExtensionPointName<MethodNavigationOffsetProvider> EP_NAME = ExtensionPointName.create("com.intellij.methodNavigationOffsetProvider");

  /** The sorted offsets, or null when the provider does not handle the file. */
  int[] getMethodNavigationOffsets(PsiFile file, int caretOffset);
}
