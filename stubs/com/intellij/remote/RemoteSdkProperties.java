// Stand-in for the IDE platform's RemoteSdkProperties: what a remote interpreter keeps besides its connection.
package com.intellij.remote;

import com.intellij.util.PathMappingSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RemoteSdkProperties {
  @Nullable String getInterpreterPath();

  void setInterpreterPath(@Nullable String interpreterPath);

  String getHelpersPath();

  void setHelpersPath(String helpersPath);

  String getDefaultHelpersName();

  @NotNull PathMappingSettings getPathMappings();

  void setPathMappings(@Nullable PathMappingSettings pathMappings);

  boolean isHelpersVersionChecked();

  void setHelpersVersionChecked(boolean helpersVersionChecked);

  void setSdkId(String sdkId);

  boolean isValid();

  void setValid(boolean valid);

  boolean isRunAsRootViaSudo();

  void setRunAsRootViaSudo(boolean runAsRootViaSudo);
}
