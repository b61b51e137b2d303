// Stand-in for the IDE platform's WrappedNotFoundException: the engine answered that an image or container does not exist.
package com.intellij.docker.remoteRunRuntime;

public class WrappedNotFoundException extends RuntimeException {
  public WrappedNotFoundException(String message) {
    super(message);
  }
}
