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

  /** The interpreter path with the connection prefix, e.g. ssh://user@host:22/usr/bin/php. */
  default @NotNull String getFullInterpreterPath() { return getRemoteConnectionType().getPrefix() + getInterpreterPath(); }
}
