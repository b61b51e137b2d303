/*
 * Checked exception a snippet provider may throw when it cannot build a step definition.
 */
package com.jetbrains.php.behat.steps.generation;

public class BehatSnippetGenerationException extends Exception {

  public BehatSnippetGenerationException(String message) {
    super(message);
  }
  public BehatSnippetGenerationException(Exception cause) {
    super(cause);
  }
}
