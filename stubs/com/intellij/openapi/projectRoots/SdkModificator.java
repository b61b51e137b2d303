// Stand-in for the IDE platform's SdkModificator: changes an SDK's name, home path, version and data.
package com.intellij.openapi.projectRoots;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SdkModificator {
  @NotNull String getName();

  void setName(@NotNull String name);

  @Nullable String getHomePath();

  void setHomePath(@Nullable String path);

  @Nullable String getVersionString();

  void setVersionString(@Nullable String versionString);

  @Nullable SdkAdditionalData getSdkAdditionalData();

  void setSdkAdditionalData(@Nullable SdkAdditionalData data);

  void commitChanges();
}
