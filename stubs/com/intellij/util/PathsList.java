// Stand-in for the IDE platform's PathsList: an ordered class path without duplicates.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PathsList {
  private final Set<String> myPaths = new LinkedHashSet<>();

  public void add(@NotNull String path) { myPaths.add(path); }

  public void add(@NotNull File file) { add(file.getAbsolutePath()); }

  public @NotNull List<String> getPathList() { return new ArrayList<>(myPaths); }

  public @NotNull String getPathsString() { return String.join(File.pathSeparator, myPaths); }
}
