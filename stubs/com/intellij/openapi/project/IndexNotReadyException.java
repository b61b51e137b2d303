// Stand-in for the IDE platform's IndexNotReadyException: thrown when indexes are asked for while being rebuilt.
package com.intellij.openapi.project;

public class IndexNotReadyException extends RuntimeException {
  public IndexNotReadyException() {
  }

  public IndexNotReadyException(String message) {
    super(message);
  }
}
