/*
 * Runtime contract checks for PHP names, scopes and types. Each method tests one precondition and
 * reports a violation through the class logger, with the offending value or element class in the
 * message. Callers use them to guard methods that only accept fully qualified, unqualified or
 * qualified names, complete types, or a scope for the use operator.
 */
package com.jetbrains.php.util;

import com.intellij.openapi.diagnostic.Logger;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpContractUtil {

  private static final Logger LOG = Logger.getInstance(PhpContractUtil.class);

  private PhpContractUtil() {
  }

  public static void assertFqn(@NotNull String name) {
    if (!PhpLangUtil.isFqn(name)) {
      LOG.error("The method designed for fully qualified names only. Got \"" + name + "\".");
    }
  }

  /**
   * A null name passes, so only a non-null name that carries a qualifier fails.
   */
  public static void assertNoQualifier(@Nullable String name) {
    if (name != null) {
      LOG.assertTrue(
        !PhpCodeInsightUtil.hasQualifier(name),
        "The method designed for unqualified names only. Got \"" + name + "\"."
      );
    }
  }

  public static void assertHasQualifier(@NotNull String qualifiedName) {
    LOG.assertTrue(
      PhpCodeInsightUtil.hasQualifier(qualifiedName),
      "The method designed for names with qualifiers only. Got \"" + qualifiedName + "\"."
    );
  }

  /**
   * The message names the element's class rather than its text.
   */
  public static void assertScopeForUseOperator(@NotNull PhpPsiElement phpPsiElement) {
    LOG.assertTrue(
      PhpCodeInsightUtil.isScopeForUseOperator(phpPsiElement),
      "The method designed for scope for use operator. Got \"" + phpPsiElement.getClass().getSimpleName() + "\"."
    );
  }

  /**
   * Each type is checked on its own, so every incomplete type gets its own report. An empty
   * argument list checks nothing.
   */
  public static void assertCompleteType(PhpType @NotNull ... types) {
    for (PhpType type : types) {
      LOG.assertTrue(
        type.isComplete(),
        "The method designed for complete types only. Please invoke global() before passing the object to the method"
      );
    }
  }
}
