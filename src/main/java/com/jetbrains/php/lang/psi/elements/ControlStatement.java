/*
 * Shared shape of statements driven by a condition: a nullable condition, a nullable body
 * statement, and INSTANCEOF for filtering.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * Control statement.<br/>
 * <code>if(...)</code><br/>
 * <code>elseif(...)</code><br/>
 * <code>while(...)</code><br/>
 * <code>do ... while(...)</code><br/>
 * <code>for(...)</code><br/>
 * <code>foreach(...)</code><br/>
 * <code>catch</code><br/>
 */
public interface ControlStatement extends StatementWithArgument, PhpElementWithCondition {
  /**
   * Narrows the inherited condition's return type to PhpPsiElement.
   */
  @Override
  @Nullable
  PhpPsiElement getCondition();

  @Nullable
  Statement getStatement();

  Condition<PsiElement> INSTANCEOF = use -> use instanceof ControlStatement;
}
