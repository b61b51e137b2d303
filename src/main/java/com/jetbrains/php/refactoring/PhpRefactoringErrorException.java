/*
 * Checked exception that carries only a required non-null message.
 */
package com.jetbrains.php.refactoring;

import org.jetbrains.annotations.NotNull;

public class PhpRefactoringErrorException extends Exception {
  public PhpRefactoringErrorException(@NotNull String message) {
    super(message);
  }
}
