// Stand-in for the IDE platform's CodeEditUtil: marks syntax tree nodes whose layout the formatter is to redo.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public final class CodeEditUtil {
  private static final Key<Boolean> REFORMAT_KEY = Key.create("CodeEditUtil.reformat");

  private CodeEditUtil() {
  }

  public static void markToReformat(@NotNull ASTNode node, boolean value) { node.putUserData(REFORMAT_KEY, value ? Boolean.TRUE : null); }

  public static boolean isMarkedToReformat(@NotNull ASTNode node) { return Boolean.TRUE.equals(node.getUserData(REFORMAT_KEY)); }
}
