package com.jetbrains.php.refactoring.rename;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.PhpTargetElementEvaluator;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renames a PHP class (interface, trait, enum) or namespace. Its references are searched as a rename search, so
 * a name that an import gives it under an alias keeps the alias.
 */
public class PhpClassRenameProcessor extends PhpRenamePsiElementProcessor {
  @Override
  public boolean canProcessElement(@NotNull PsiElement element) {
    // Constructors are accepted so that renaming one renames its class.
    return element instanceof PhpClass || element instanceof PhpNamespace || element instanceof Method && ((Method)element).getMethodType(false) == Method.MethodType.CONSTRUCTOR;
  }

  /** At the class name of "new", which leads to the constructor that it calls, and at a constructor, the class is renamed. */
  @Override
  public @Nullable PsiElement substituteElementToRename(@NotNull PsiElement element, @Nullable Editor editor) {
    // At "new Foo()" the reference leads to the constructor, so the class it creates is taken
    // instead.
    PhpClass named = editor == null ? null : PhpTargetElementEvaluator.getClassOfNew(TargetElementUtil.findReference(editor));
    if (named == null && element instanceof Method) named = ((Method)element).getContainingClass();
    // Otherwise the element is left to the default substitution.
    return named != null ? named : super.substituteElementToRename(element, editor);
  }
}
