package com.jetbrains.php.injection;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the injectors that put a language into PHP string literals; a literal names its
 * language in a doc comment right before it, as in a "@lang SQL" tag before a literal.
 */
public abstract class PhpInjectorBase {
  /**
   * The doc comment right before the host literal (white space aside), or null.
   */
  public static @Nullable PhpDocComment getDocComment(@NotNull PsiElement host) {
    PsiElement prev = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(host, true);
    return prev instanceof PhpDocComment ? (PhpDocComment)prev : null;
  }
}
