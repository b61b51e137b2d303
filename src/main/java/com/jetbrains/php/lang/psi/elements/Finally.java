/*
 * A finally block, modelled as a control statement, with a type-test condition for filtering.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

/**
 * <code>finally { }</code>
 */
public interface Finally extends ControlStatement {
  Condition<PsiElement> INSTANCEOF = use -> use instanceof Finally;
}
