// Stand-in for the IDE platform's PsiDirectoryContainer: an element that stands for one or more folders.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public interface PsiDirectoryContainer extends PsiNamedElement {
  PsiDirectory @NotNull [] getDirectories();
}
