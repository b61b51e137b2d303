/*
 * Builds PHP source fragments as plain strings: namespace names joined with backslashes, with or
 * without a trailing separator, and isset() wrappers.
 */
package com.jetbrains.php.lang;

import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

public final class PhpCodeGenerationUtil {
  private PhpCodeGenerationUtil() {
  }

  @NotNull
  public static String generateNamespaceName(String @NotNull [] namespace) {
    // ["App","Model"] gives App\Model, and the prefix form gives App\Model\. An empty array gives
    // "" in both, so no lone backslash appears.
    if (namespace.length == 0) return "";
    return StringUtil.join(namespace, "\\");
  }

  @NotNull
  public static String generateNamespaceNamePrefix(String @NotNull [] namespace) {
    return namespace.length == 0 ? "" : generateNamespaceName(namespace) + "\\";
  }

  @NotNull
  public static String generateIssetExpression(@NotNull String variableOrArrayAccessExpression) {
    StringBuilder issetExpressionBuilder = new StringBuilder();
    // The argument is inserted verbatim without escaping, so $a['k'] becomes isset($a['k']).
    return issetExpressionBuilder.append("isset(")
      .append(variableOrArrayAccessExpression)
      .append(")").toString();
  }
}
