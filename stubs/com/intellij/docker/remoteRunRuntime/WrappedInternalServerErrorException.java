// Stand-in for the IDE platform's WrappedInternalServerErrorException: the engine failed with an internal server error.
package com.intellij.docker.remoteRunRuntime;

public class WrappedInternalServerErrorException extends RuntimeException {
  public WrappedInternalServerErrorException(String message) {
    super(message);
  }
}
