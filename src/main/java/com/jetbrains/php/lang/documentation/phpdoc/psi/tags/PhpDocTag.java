/*
 * Common contract for PHPDoc tag elements: each is a typed PSI element backed by a PhpDocTagStub,
 * with a non-null name available as String or CharSequence and a non-null tag value. Its
 * INSTANCEOF condition matches any tag subtype.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagStub;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;

import org.jetbrains.annotations.NotNull;

public interface PhpDocTag extends PhpDocPsiElement, PhpTypedElement, StubBasedPsiElement<PhpDocTagStub> {
  Condition<PsiElement> INSTANCEOF = use -> use instanceof PhpDocTag;

  @NotNull
  @NlsSafe
  String getTagValue();

  @NotNull
  @Override
  String getName();

  @NotNull
  CharSequence getNameCS();

  /**
   * Shared zero-length array, so empty results need no new allocation.
   */
  PhpDocTag[] EMPTY_ARRAY = new PhpDocTag[0];
}
