package com.jetbrains.php.lang.psi.elements;

import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.Condition;

/**
 * A variable, "$name" (or "$$name", "${expr}"): a named element that is also a reference to its declarations.
 */
public interface Variable extends PhpNamedElement, PhpReference, RWAccess, PhpExpression {
  /**
   * Any Variable also passes the PhpNamedElement and PhpReference conditions, since it extends
   * both.
   */
  Condition<PsiElement> INSTANCEOF = element -> element instanceof Variable;

  boolean isDeclarationGlobal();
  boolean isDeclaration();

  /**
   * Whether the variable is written here; with global, passing it by reference to a function of
   * the project counts as well.
   */
  boolean isWriteAccess(boolean global);
}
