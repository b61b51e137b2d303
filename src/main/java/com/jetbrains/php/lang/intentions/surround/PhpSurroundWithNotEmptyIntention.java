/*
 * Supplies `!empty` as the callee text; the base class puts it before the parenthesized
 * expression, producing `if(!empty(expr)){...}`.
 */
package com.jetbrains.php.lang.intentions.surround;

import com.intellij.openapi.util.NlsSafe;

import org.jetbrains.annotations.NotNull;

public class PhpSurroundWithNotEmptyIntention extends PhpSurroundWithCallBaseIntention {
  public static final String CALLEE_NAME = "!empty";

  @Override
  @NlsSafe
  @NotNull
  protected String getCalleeName() {
    return CALLEE_NAME;
  }
}
