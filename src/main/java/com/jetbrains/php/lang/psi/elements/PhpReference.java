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
public interface PhpReference extends PsiPolyVariantReference, PhpExpression {
  /**
   * Matches any element that implements this interface, including Variable, which extends it.
   */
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

  /**
   * The signature the type inference works the reference's type out from: its parts joined by "|".
   */
  default @NotNull String getSignature() {
    // Parts "a" and "b" give "a|b". With no parts, the signature is empty.
    return String.join("|", getSignatureParts());
  }

  @NotNull Collection<String> getSignatureParts();

  @NotNull Collection<? extends PhpNamedElement> resolveLocal();

  @NotNull PhpType resolveLocalType();

  @NotNull Collection<? extends PhpNamedElement> resolveGlobal(boolean incompleteCode);

  /**
   * Whether the name can be read from the code, as it cannot in "$$name" or "{$expr}()".
   */
  default boolean canReadName() {
    // A null name is taken as one that cannot be read. Overriding getName to return a placeholder
    // would make this true.
    return getName() != null;
  }

  /**
   * The resolve targets that are of the given class.
   */
  default <T> @NotNull Collection<T> multiResolveStrict(@NotNull Class<T> aClass) {
    // Results that are invalid, unresolved or of another class are dropped. The order follows
    // multiResolve, and when nothing matches the list is empty, never null.
    java.util.List<T> result = new java.util.ArrayList<>();
    // Passes false for incompleteCode, so only the targets of the complete-code resolve are
    // considered.
    for (com.intellij.psi.ResolveResult resolveResult : multiResolve(false)) {
      PsiElement element = resolveResult.getElement();
      if (resolveResult.isValidResult() && aClass.isInstance(element)) result.add(aClass.cast(element));
    }
    return result;
  }
}
