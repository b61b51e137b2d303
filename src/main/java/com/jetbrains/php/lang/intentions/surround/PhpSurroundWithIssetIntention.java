/*
 * Supplies `isset` as the callee, so the base class generates `if(isset(expr)){...}` around the
 * statement.
 */
package com.jetbrains.php.lang.intentions.surround;

import com.intellij.openapi.util.NlsSafe;

import org.jetbrains.annotations.NotNull;

public class PhpSurroundWithIssetIntention extends PhpSurroundWithCallBaseIntention {
  public static final String CALLEE_NAME = "isset";

  @NlsSafe
  @NotNull
  @Override
  protected String getCalleeName() {
    return CALLEE_NAME;
  }
}
