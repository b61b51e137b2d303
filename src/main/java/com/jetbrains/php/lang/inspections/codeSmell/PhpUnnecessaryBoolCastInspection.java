/*
 * Reports (bool) casts and global boolval() calls in the places that PhpBooleanUsageVisitor passes
 * to its doCheck. The override there hands each element to the base class check together with this
 * inspection's holder. The two overrides below give the base class the cast token and the function
 * name to match.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

import org.jetbrains.annotations.NotNull;

public class PhpUnnecessaryBoolCastInspection extends PhpUnnecessaryCastInspectionBase {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpBooleanUsageVisitor() {
      @Override
      protected void doCheck(@NotNull PsiElement element) {
        PhpUnnecessaryBoolCastInspection.this.doCheck(holder, element);
      }
    };
  }

  @Override
  protected IElementType getOperationType() {
    return PhpTokenTypes.opBOOLEAN_CAST;
  }

  @Override
  protected String getFunctionCallName() {
    return "boolval";
  }
}
