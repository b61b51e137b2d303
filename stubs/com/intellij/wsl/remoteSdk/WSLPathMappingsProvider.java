// Stand-in for the IDE platform's WSLPathMappingsProvider: the path mappings a WSL SDK keeps itself.
package com.intellij.wsl.remoteSdk;

import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.ext.PathMappingProviderEx;
import com.intellij.util.PathMappingSettings;
import org.jetbrains.annotations.NotNull;

public abstract class WSLPathMappingsProvider extends PathMappingProviderEx {
  @Override
  public @NotNull PathMappingSettings getPathMappingSettings(@NotNull Project project, @NotNull RemoteSdkAdditionalData data) {
    return new PathMappingSettings(data.getPathMappings().getPathMappings());
  }
}
