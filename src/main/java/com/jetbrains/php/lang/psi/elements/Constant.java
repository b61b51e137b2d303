package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.jetbrains.php.lang.psi.stubs.PhpConstantStub;

import org.jetbrains.annotations.Nullable;

/**
 * Represents a PHP constant, which is a value defined outside of a class.
 *
 * <code>
 * <pre>
 * const MY_CONSTANT = 'some value';
 * define ('MY_CONSTANT', 'some value');
 * </pre>
 * </code>
 */
public interface Constant extends PhpNamedElement, RWAccess, StubBasedPsiElement<PhpConstantStub> {
  /**
   * The value expression of the definition; null when there is none.
   */
  @Nullable
  PsiElement getValue();

  /**
   * Text shown for the value; may be null when it cannot be presented.
   */
  @Nullable
  String getValuePresentation();

  /**
   * Constants made by define() can be case-insensitive, so name matching must check this flag.
   */
  boolean isCaseSensitive();

  Condition<PsiElement> INSTANCEOF = use -> use instanceof Constant;
}
