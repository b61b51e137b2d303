/*
 * Unchecked exception carrying a message, plus a shared logger and the instruction-count limit
 * PhpControlFlowImpl checks.
 */
package com.jetbrains.php.codeInsight.controlFlow;

import com.intellij.openapi.diagnostic.Logger;

public class PhpControlFlowException extends RuntimeException {

  public static final Logger LOG = Logger.getInstance(PhpControlFlowException.class);

  public static final int MAX_FLOW_SIZE = 100_000;

  public PhpControlFlowException(String message) {
    super(message);
  }
}
