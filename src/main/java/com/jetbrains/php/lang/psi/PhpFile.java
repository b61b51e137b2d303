package com.jetbrains.php.lang.psi;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import org.jetbrains.annotations.NotNull;

/**
 * A PHP file: the scope of its top-level code, and the classes, functions and constants it defines.
 */
public interface PhpFile extends PsiFile, PhpScopeHolder {
  /**
   * True for any PhpFile and false for null, since instanceof rejects null.
   */
  Condition<PsiElement> INSTANCEOF = element -> element instanceof PhpFile;

  /**
   * The file's top-level definitions by name.
   */
  @NotNull MultiMap<String, PhpNamedElement> getTopLevelDefs();

  /**
   * The namespace the file's definitions live in when it declares one namespace, "" when it
   * declares none or several.
   */
  String getMainNamespaceName();
}
