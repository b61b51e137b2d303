// Stand-in for the IDE platform's SdkModel: the SDKs being edited in the settings.
package com.intellij.openapi.projectRoots;

import org.jetbrains.annotations.NotNull;

public interface SdkModel {
  Sdk @NotNull [] getSdks();
}
