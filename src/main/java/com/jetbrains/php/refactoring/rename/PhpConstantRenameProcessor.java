package com.jetbrains.php.refactoring.rename;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.Constant;

import org.jetbrains.annotations.NotNull;

/**
 * Renames global constants. Their references are searched as a rename, so the uses of an import's
 * alias keep the alias, as for functions and classes.
 */
public class PhpConstantRenameProcessor extends PhpRenamePsiElementProcessor {
  @Override
  public boolean canProcessElement(@NotNull PsiElement element) {
    // Only Constant elements are claimed here; every other element is left to the other rename
    // processors.
    return element instanceof Constant;
  }
}
