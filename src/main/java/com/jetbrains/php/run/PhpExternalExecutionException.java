/*
 * Execution error that carries only a message meant for a dialog, with no cause attached.
 */
package com.jetbrains.php.run;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.util.NlsContexts;

public class PhpExternalExecutionException extends ExecutionException {
  public PhpExternalExecutionException(@NlsContexts.DialogMessage String message) {
    super(message);
  }
}
