// Stand-in for the IDE platform's SdkTypeId: what names an SDK type.
package com.intellij.openapi.projectRoots;

import org.jetbrains.annotations.NotNull;

public interface SdkTypeId {
  @NotNull String getName();
}
