/*
 * Merges the class names that every registered provider finds for a PHP expression into one
 * result.
 */
package com.jetbrains.php.lang.psi.resolve;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.stream.Collectors;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Allows to extract FQNs for php expressions e.g. method references e.g. `static::method`
 */
@ApiStatus.Internal
public interface PhpExpressionClassNamesProvider {

  /**
   * Providers are found through this extension point, so a new implementation only has to be
   * registered under this id.
   */
  ExtensionPointName<PhpExpressionClassNamesProvider> EP_NAME =
    ExtensionPointName.create("com.jetbrains.php.expressionClassNamesProvider");

  /**
   * The result may contain null entries, and callers of fetchClassNames must allow for them.
   */
  Collection<@Nullable String> getClassNames(@NotNull PsiElement expression);

  static Collection<@Nullable String> fetchClassNames(@NotNull PsiElement element) {
    // Collecting into a set drops duplicates found by several providers and keeps no order; with
    // no providers registered the result is empty.
    return EP_NAME.extensions()
      .flatMap(e -> e.getClassNames(element).stream())
      .collect(Collectors.toSet());
  }
}
