// Stand-in for the web deployment plug-in's PublishUtils: server paths to files, and error messages of transfers.
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.diagnostic.Logger;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileObject;
import org.jetbrains.annotations.NotNull;

public final class PublishUtils {
  private static final Logger LOG = Logger.getInstance(PublishUtils.class);

  private PublishUtils() { }

  public static @NotNull FileObject findFile(@NotNull RemoteConnection connection, @NotNull WebServerConfig.RemotePath path, @NotNull Deployable server)
    throws FileSystemException {
    return connection.resolveFile(path.path);
  }

  public static @NotNull FileName findRemoteFileName(@NotNull RemoteConnection connection, @NotNull WebServerConfig.RemotePath path,
                                                     @NotNull Deployable server) throws FileSystemException {
    return findFile(connection, path, server).getName();
  }

  /** The message of the error and of its causes, e.g. "Could not connect: Auth fail". */
  public static @NotNull String getMessage(@NotNull FileSystemException e, boolean withCauses) {
    StringBuilder result = new StringBuilder(String.valueOf(e.getMessage()));
    for (Throwable cause = e.getCause(); withCauses && cause != null && cause != cause.getCause(); cause = cause.getCause()) {
      if (cause.getMessage() != null && !result.toString().contains(cause.getMessage())) result.append(": ").append(cause.getMessage());
    }
    return result.toString();
  }

  /** Without a screen no login dialog is shown: the failure is logged. */
  public static void showLoginDialogAfterAuthFail(@NotNull FileSystemException e, @NotNull Deployable server) {
    LOG.warn("Cannot connect to " + server.getName() + ": " + getMessage(e, true));
  }
}
