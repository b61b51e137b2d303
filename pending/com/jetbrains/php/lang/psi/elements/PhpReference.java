package com.jetbrains.php.lang.psi.elements;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiPolyVariantReference;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

/**
 * An element that is its own reference to what it names: a variable, a function, constant or class
 * reference, a member reference. It resolves in the file first (locally) and then through the
 * project's index (globally), and carries the signature its type is worked out from.
 */
public interface PhpReference extends PsiPolyVariantReference, PhpTypedElement {
  Condition<PsiElement> INSTANCEOF = element -> element instanceof PhpReference;

  @Nullable String getName();

  @Nullable CharSequence getNameCS();

  @Nullable ASTNode getNameNode();

  /**
   * The fully qualified name this reference stands for, or null when it cannot be told.
   */
  @Nullable String getFQN();

  @NotNull String getNamespaceName();

  /**
   * The namespace part written in the reference itself, as "A\B\" in "A\B\foo()".
   */
  @NotNull String getImmediateNamespaceName();

  /**
   * Whether the name is written fully qualified, with a leading backslash.
   */
  boolean isAbsolute();

  @NotNull String getSignature();

  @NotNull Collection<String> getSignatureParts();

  @NotNull Collection<? extends PhpNamedElement> resolveLocal();

  @NotNull PhpType resolveLocalType();

  @NotNull Collection<? extends PhpNamedElement> resolveGlobal(boolean incompleteCode);

  @NotNull PhpType getGlobalType();

  /**
   * Whether the name can be read from the code, as it cannot in "$$name" or "{$expr}()".
   */
  boolean canReadName();
}
