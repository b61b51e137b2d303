// Stand-in for the IDE platform's Sdk: a named SDK of a type, with its home path and data.
package com.intellij.openapi.projectRoots;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Sdk {
  @NotNull SdkTypeId getSdkType();

  @NotNull String getName();

  @Nullable String getVersionString();

  @Nullable String getHomePath();

  @Nullable SdkAdditionalData getSdkAdditionalData();

  @NotNull SdkModificator getSdkModificator();
}
