package com.jetbrains.php.lang.parser.parsing;

import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;

/**
 * The whole file: HTML text, open and close tags and every top-level statement up to the end of
 * input, gathered in one group statement.
 */
public class Program {
  /**
   * No marker is opened here; every node under the root comes from the statement list.
   */
  public static void parse(PhpPsiBuilder builder) {
    // Nothing stops the list but the end of input.
    StatementList.parseAccurate(builder, TokenSet.EMPTY);
  }
}
