// Stand-in for the IDE platform's GeneratorException: a project generator failed.
package com.intellij.platform.templates.github;

public class GeneratorException extends Exception {
  public GeneratorException(String message) { super(message); }

  public GeneratorException(String message, Throwable cause) { super(message, cause); }
}
