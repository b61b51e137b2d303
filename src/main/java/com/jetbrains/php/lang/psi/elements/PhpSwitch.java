/*
 * Switch statement with one argument that exposes its cases through two non-null arrays and a
 * nullable default case; INSTANCEOF accepts only PhpSwitch elements and rejects null.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpSwitch extends StatementWithArgument {
  Condition<PsiElement> INSTANCEOF = use -> isPhpSwitch(use);

  PhpCase @NotNull [] getAllCases();

  PhpCase @NotNull [] getCases();

  @Nullable
  PhpCase getDefaultCase();

  private static boolean isPhpSwitch(PsiElement use) {
    return use instanceof PhpSwitch;
  }
}
