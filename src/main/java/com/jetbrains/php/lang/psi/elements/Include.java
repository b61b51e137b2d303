package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public interface Include extends PhpExpression {
  /**
   * Returns include file name.
   *
   * @return include file name.
   */
  @Nullable
  String getFileName();

  /**
   * Returns included PsiFile.
   */
  @Nullable
  PsiFile getIncludedFile();

  /**
   * Return dynamic include path as string (without concatenation).
   * Example:
   * <code>
   *     include dirname(__FILE__).'textfile.txt';
   *     getDynamicPath() == "/src/MyProject/textfile.txt"
   * </code>
   */
  String getDynamicPath();

  /**
   * Returns file reference element or the first file name element
   */
  PsiElement getStaticElement();

  /**
   * Null when the include is free of errors.
   */
  @Nullable
  String getError();

  /**
   * Icon shown for this include in the user interface.
   */
  Icon getIcon();

  /**
   * The expression after the include keyword, or null when it is absent.
   */
  @Nullable
  PhpPsiElement getArgument();
}
