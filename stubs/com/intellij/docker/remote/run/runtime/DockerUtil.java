// Stand-in for the IDE platform's DockerUtil: container paths and how engine failures reach the caller.
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.remoteRunRuntime.WrappedInternalServerErrorException;
import com.intellij.docker.remoteRunRuntime.WrappedNotFoundException;
import com.intellij.remote.RemoteSdkException;
import org.jetbrains.annotations.NotNull;

public final class DockerUtil {
  private DockerUtil() {
  }

  /** A host path as a container sees it: forward slashes, and a drive "C:" becomes "/c". */
  public static @NotNull String toUnixPath(@NotNull String path) {
    String result = path.replace('\\', '/');
    if (result.length() >= 2 && result.charAt(1) == ':' && Character.isLetter(result.charAt(0))) {
      result = "/" + Character.toLowerCase(result.charAt(0)) + result.substring(2);
    }
    return result;
  }

  public static @NotNull RemoteSdkException propagateNotFoundException(@NotNull WrappedNotFoundException e, @NotNull String imageName) {
    return new RemoteSdkException("Docker image " + imageName + " was not found: " + e.getMessage(), e);
  }

  public static @NotNull RemoteSdkException propagateInternalServerErrorException(@NotNull WrappedInternalServerErrorException e) {
    return new RemoteSdkException(e.getMessage(), e);
  }

  /** The failure as a remote SDK failure with the same message. */
  public static @NotNull RemoteSdkException propagateRemoteSdkException(@NotNull Exception e) {
    if (e instanceof RemoteSdkException sdkException) return sdkException;
    return new RemoteSdkException(e.getMessage(), e);
  }

  /** Hands back the cause when it is of the given class; otherwise the runtime exception itself is thrown on. */
  public static <E extends Throwable> @NotNull E propagateRuntimeExceptionCause(@NotNull RuntimeException e, @NotNull Class<E> causeClass) {
    Throwable cause = e.getCause();
    if (causeClass.isInstance(cause)) return causeClass.cast(cause);
    throw e;
  }
}
