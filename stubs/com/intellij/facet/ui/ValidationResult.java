// Stand-in for the IDE platform's facet ValidationResult: a settings check's outcome, OK or an error message.
package com.intellij.facet.ui;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public class ValidationResult {
  public static final ValidationResult OK = new ValidationResult(null);

  private final @Nls String myErrorMessage;

  public ValidationResult(@Nullable @Nls String errorMessage) { myErrorMessage = errorMessage; }

  public boolean isOk() { return myErrorMessage == null; }

  public @Nullable @Nls String getErrorMessage() { return myErrorMessage; }
}
