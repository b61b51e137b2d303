// Stand-in for the IDE platform's RecentProjectsManagerBase: the paths of the projects opened lately.
package com.intellij.ide;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RecentProjectsManagerBase {
  private static final RecentProjectsManagerBase INSTANCE = new RecentProjectsManagerBase();
  private final Set<String> myRecentPaths = new LinkedHashSet<>();

  public static @NotNull RecentProjectsManagerBase getInstanceEx() { return INSTANCE; }

  public synchronized @NotNull List<String> getRecentPaths() { return new ArrayList<>(myRecentPaths); }

  public synchronized void addRecentPath(@NotNull String path) { myRecentPaths.add(path); }

  public synchronized void removePath(@NotNull String path) { myRecentPaths.remove(path); }
}
