/*
 * Adapts the shared unnecessary-cast check to strings. The visitor hands each element it passes to
 * checkImplementation on to the base class's doCheck, and the two overrides supply the (string)
 * cast token and the strval function name.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.inspections.probablyBug.PhpToStringImplementationVisitor;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

import org.jetbrains.annotations.NotNull;

public class PhpUnnecessaryStringCastInspection extends PhpUnnecessaryCastInspectionBase {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpToStringImplementationVisitor() {
      @Override
      protected void checkImplementation(@NotNull PsiElement toStringElement) {
        // The qualified this reaches the inspection's doCheck from inside the anonymous visitor.
        PhpUnnecessaryStringCastInspection.this.doCheck(holder, toStringElement);
      }
    };
  }

  @Override
  protected IElementType getOperationType() {
    return PhpTokenTypes.opSTRING_CAST;
  }

  @Override
  protected String getFunctionCallName() {
    return "strval";
  }
}
