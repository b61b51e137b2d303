/*
 * A do-while loop, which is both a control statement with a condition and a loop.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public interface DoWhile extends ControlStatement, PhpLoop {
  Condition<PsiElement> INSTANCEOF = use -> use instanceof DoWhile;
}
