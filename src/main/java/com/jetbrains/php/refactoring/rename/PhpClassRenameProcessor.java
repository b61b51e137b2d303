package com.jetbrains.php.refactoring.rename;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;

/**
 * Renames a PHP class (interface, trait, enum). Its references are searched as a rename search, so
 * a name that an import gives the class under an alias keeps the alias.
 */
public class PhpClassRenameProcessor extends PhpRenamePsiElementProcessor {
  @Override
  public boolean canProcessElement(@NotNull PsiElement element) {
    return element instanceof PhpClass;
  }
}
