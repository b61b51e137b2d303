package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiDirectoryContainer;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.psi.stubs.PhpNamespaceStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A namespace declaration; it is also a scope holder and a directory container, so it takes part
 * in both resolution and navigation.
 */
public interface PhpNamespace extends PhpNamedElement, StubBasedPsiElement<PhpNamespaceStub>, PhpScopeHolder, PsiDirectoryContainer {
  Condition<PsiElement> INSTANCEOF = use -> isPhpNamespace(use);

  /**
   * Returns statements for this group statement
   * @return group statement of this namespace; could be null in case of language block namespace (e.g. `namespace {...}`)
   */
  @Nullable
  GroupStatement getStatements();

  /**
   * e.g., for `namespace PhpStorm\Utils\Strings`, the method will return `PhpStorm\Utils`
   *
   * @return parent namespace name, possibly empty
   */
  @NotNull
  String getParentNamespaceName();

  /**
   * True for the block form namespace X {...}; false for the statement form that runs to the next
   * namespace or the end of the file.
   */
  boolean isBraced();

  private static boolean isPhpNamespace(PsiElement use) {
    return use instanceof PhpNamespace;
  }
}
