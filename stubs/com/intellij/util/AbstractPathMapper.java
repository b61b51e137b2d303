// Stand-in for the IDE platform's AbstractPathMapper: converts paths through a list of path mappings.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public abstract class AbstractPathMapper {
  /** The remote path through the mapping with the longest matching local root, or null when no mapping covers the path. */
  public static @Nullable String convertToRemote(@Nullable String localPath, @NotNull Collection<? extends PathMappingSettings.PathMapping> pathMappings) {
    if (localPath == null) return null;
    PathMappingSettings.PathMapping best = null;
    for (PathMappingSettings.PathMapping mapping : pathMappings) {
      if (mapping.canReplaceLocal(localPath) && (best == null || mapping.getLocalRoot().length() > best.getLocalRoot().length())) best = mapping;
    }
    return best == null ? null : best.mapToRemote(localPath);
  }

  /** The local path through the mapping with the longest matching remote root, or null when no mapping covers the path. */
  public static @Nullable String convertToLocal(@Nullable String remotePath, @NotNull Collection<? extends PathMappingSettings.PathMapping> pathMappings) {
    if (remotePath == null) return null;
    PathMappingSettings.PathMapping best = null;
    for (PathMappingSettings.PathMapping mapping : pathMappings) {
      if (mapping.canReplaceRemote(remotePath) && (best == null || mapping.getRemoteRoot().length() > best.getRemoteRoot().length())) best = mapping;
    }
    return best == null ? null : best.mapToLocal(remotePath);
  }
}
