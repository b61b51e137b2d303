/*
 * Stub-backed, named element for a use import that exposes an optional target reference and alias,
 * plus flags for trait, constant and function imports. EMPTY_ARRAY serves zero-length results, and
 * INSTANCEOF accepts only PhpUse elements.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.jetbrains.php.lang.psi.stubs.PhpUseStub;

import org.jetbrains.annotations.Nullable;

public interface PhpUse extends PhpNamedElement, StubBasedPsiElement<PhpUseStub> {

  PhpUse[] EMPTY_ARRAY = new PhpUse[0];

  Condition<PsiElement> INSTANCEOF = use -> isPhpUse(use);

  @Nullable
  PhpReference getTargetReference();

  @Nullable
  String getAliasName();

  boolean isTraitImport();

  boolean isOfConst();

  boolean isOfFunction();

  private static boolean isPhpUse(PsiElement use) {
    return use instanceof PhpUse;
  }
}
