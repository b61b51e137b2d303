// Stand-in for the IDE platform's PathMappingProvider: a source of path mappings for remote SDKs of some kinds.
package com.intellij.remote;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.util.PathMappingSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class PathMappingProvider {
  public static final ExtensionPointName<PathMappingProvider> EP_NAME = ExtensionPointName.create("com.intellij.remote.pathMappingProvider");

  public abstract @NotNull String getProviderPresentableName(@NotNull RemoteSdkAdditionalData<?> data);

  public abstract boolean accepts(@Nullable RemoteSdkAdditionalData<?> data);

  public abstract @NotNull PathMappingSettings getPathMappingSettings(@NotNull Project project, @NotNull RemoteSdkAdditionalData<?> data);

  public static @NotNull List<PathMappingProvider> getSuitableMappingProviders(@Nullable RemoteSdkAdditionalData<?> data) {
    List<PathMappingProvider> result = new ArrayList<>();
    for (PathMappingProvider provider : EP_NAME.getExtensionList()) {
      if (provider.accepts(data)) result.add(provider);
    }
    return result;
  }
}
