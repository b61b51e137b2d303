package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * <code>array('qwert' => 123); array(qwerty)<code>
 *
 * key and value can be any expressions:<br/>
 * <code>array(self::SOME_CONST => $varr['some val', 1+1)</code>
 */
public interface ArrayHashElement extends PhpExpression {
  /**
   * Null for elements without an explicit key, such as array(qwerty).
   */
  @Nullable
  PhpPsiElement getKey();

  /**
   * May be null when the value part is missing from the tree.
   */
  @Nullable
  PhpPsiElement getValue();

  /**
   * Shared predicate for filtering PSI elements by this type.
   */
  Condition<PsiElement> INSTANCEOF = use -> use instanceof ArrayHashElement;
}
