// Stand-in for the IDE platform's PathMappingProviderEx: a path mapping provider that says what kind of mappings it gives.
package com.intellij.remote.ext;

import com.intellij.remote.PathMappingProvider;
import org.jetbrains.annotations.NotNull;

public abstract class PathMappingProviderEx extends PathMappingProvider {
  public abstract @NotNull PathMappingType getMappingType();
}
