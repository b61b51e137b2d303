/*
 * Carries a short failure message, which is also the exception message, and an optional longer
 * description that may be null, for showing validation failures to the user.
 */
package com.jetbrains.php.debug.validation;

import com.intellij.openapi.util.NlsSafe;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpWebServerValidationException extends Exception {

  private final @NlsSafe String myShortMessage;
  private final @NlsSafe String myDescription;

  public PhpWebServerValidationException(final @NotNull @NlsSafe String message, final @Nullable @NlsSafe String description) {
    super(message);
    myShortMessage = message;
    myDescription = description;
  }

  public @NlsSafe String getShortMessage() {
    return myShortMessage;
  }

  public @NlsSafe String getDescription() {
    return myDescription;
  }
}
