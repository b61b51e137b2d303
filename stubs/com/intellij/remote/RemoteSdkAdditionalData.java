// Stand-in for the IDE platform's RemoteSdkAdditionalData: the data of an SDK (interpreter) that lives on another machine.
package com.intellij.remote;

import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.util.PathMappingSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RemoteSdkAdditionalData<T extends RemoteSdkCredentials> extends SdkAdditionalData {
  /** The kind of connection the interpreter is reached through. */
  @NotNull CredentialsType<?> getRemoteConnectionType();

  @Nullable String getInterpreterPath();

  void setInterpreterPath(@Nullable String interpreterPath);

  @NotNull PathMappingSettings getPathMappings();

  /** What names this SDK among the remote ones, e.g. its full interpreter path. */
  @Nullable String getSdkId();

  RemoteConnectionCredentialsWrapper connectionCredentials();

  void switchOnConnectionType(com.intellij.remote.ext.CredentialsCase... cases);

  @NotNull String getRemoteConnectionPresentableName();

  String getHelpersPath();

  void setHelpersPath(String helpersPath);

  String getDefaultHelpersName();

  void setHelpersVersionChecked(boolean helpersVersionChecked);

  void setValid(boolean valid);

  /** The interpreter path as the connection names it, e.g. ssh://user@host:22/usr/bin/php. */
  @NotNull String constructFullInterpreterPath(@NotNull String exePath);

  Object getRemoteSdkDataKey();

  T getRemoteSdkCredentials(@Nullable com.intellij.openapi.project.Project project, boolean allowSynchronousInteraction)
    throws InterruptedException, com.intellij.execution.ExecutionException;

  T getRemoteSdkCredentials(boolean allowSynchronousInteraction) throws InterruptedException, com.intellij.execution.ExecutionException;

  void produceRemoteSdkCredentials(com.intellij.util.Consumer<? super T> consumer);

  void produceRemoteSdkCredentials(boolean allowSynchronousInteraction, com.intellij.util.Consumer<? super T> consumer);

  void produceRemoteSdkCredentials(@Nullable com.intellij.openapi.project.Project project, boolean allowSynchronousInteraction,
                                   com.intellij.util.Consumer<? super T> consumer);

  /** The interpreter path with the connection prefix, e.g. ssh://user@host:22/usr/bin/php. */
  default @NotNull String getFullInterpreterPath() { return getRemoteConnectionType().getPrefix() + getInterpreterPath(); }
}
