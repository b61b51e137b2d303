// Stand-in for the IDE platform's RemoteSdkCredentials: credentials of a remote interpreter together with its path.
package com.intellij.remote;

import org.jetbrains.annotations.Nullable;

public interface RemoteSdkCredentials extends RemoteCredentials {
  @Nullable String getInterpreterPath();

  void setInterpreterPath(@Nullable String interpreterPath);

  @Nullable String getFullInterpreterPath();

  String getHelpersPath();

  void setHelpersPath(String helpersPath);

  String getDefaultHelpersName();

  boolean isHelpersVersionChecked();

  void setHelpersVersionChecked(boolean helpersVersionChecked);
}
