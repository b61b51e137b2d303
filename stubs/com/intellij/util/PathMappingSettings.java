// Stand-in for the IDE platform's PathMappingSettings: pairs of local and remote folders, and path conversion through them.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PathMappingSettings {
  private final List<PathMapping> myPathMappings = new ArrayList<>();

  public PathMappingSettings() { }

  public PathMappingSettings(@Nullable List<? extends PathMapping> pathMappings) { if (pathMappings != null) myPathMappings.addAll(pathMappings); }

  public @NotNull List<PathMapping> getPathMappings() { return myPathMappings; }

  public void setPathMappings(@Nullable List<? extends PathMapping> pathMappings) {
    myPathMappings.clear();
    if (pathMappings != null) myPathMappings.addAll(pathMappings);
  }

  public void add(@NotNull PathMapping mapping) {
    if (!mapping.isEmpty()) myPathMappings.add(mapping);
  }

  public void add(@NotNull String local, @NotNull String remote) { add(new PathMapping(local, remote)); }

  public void addAll(@NotNull PathMappingSettings settings) { myPathMappings.addAll(settings.getPathMappings()); }

  public boolean isEmpty() { return myPathMappings.isEmpty(); }

  /** The remote path for a local path through the longest matching local root; the path itself when none matches. */
  public @NotNull String convertToRemote(@NotNull String localPath) {
    PathMapping best = null;
    for (PathMapping mapping : myPathMappings) {
      if (mapping.canReplaceLocal(localPath) && (best == null || mapping.getLocalRoot().length() > best.getLocalRoot().length())) best = mapping;
    }
    return best == null ? localPath : best.mapToRemote(localPath);
  }

  /** The local path for a remote path through the longest matching remote root; the path itself when none matches. */
  public @NotNull String convertToLocal(@NotNull String remotePath) {
    PathMapping best = null;
    for (PathMapping mapping : myPathMappings) {
      if (mapping.canReplaceRemote(remotePath) && (best == null || mapping.getRemoteRoot().length() > best.getRemoteRoot().length())) best = mapping;
    }
    return best == null ? remotePath : best.mapToLocal(remotePath);
  }

  public boolean canReplaceRemote(@NotNull String remotePath) {
    for (PathMapping mapping : myPathMappings) if (mapping.canReplaceRemote(remotePath)) return true;
    return false;
  }

  public boolean canReplaceLocal(@NotNull String localPath) {
    for (PathMapping mapping : myPathMappings) if (mapping.canReplaceLocal(localPath)) return true;
    return false;
  }

  public static @NotNull String norm(@NotNull String path) {
    String result = path.replace('\\', '/');
    return result.length() > 1 && result.endsWith("/") ? result.substring(0, result.length() - 1) : result;
  }

  private static boolean isUnder(@NotNull String path, @NotNull String root) {
    String p = norm(path);
    String r = norm(root);
    return !r.isEmpty() && (p.equals(r) || p.startsWith(r.endsWith("/") ? r : r + "/"));
  }

  private static @NotNull String replacePrefix(@NotNull String path, @NotNull String from, @NotNull String to) {
    String rest = norm(path).substring(norm(from).length());
    String target = norm(to);
    if (rest.isEmpty()) return target;
    if (target.endsWith("/") && rest.startsWith("/")) rest = rest.substring(1);
    return target + rest;
  }

  public static class PathMapping {
    private String myLocalRoot;
    private String myRemoteRoot;

    public PathMapping() { this("", ""); }

    public PathMapping(@Nullable String localRoot, @Nullable String remoteRoot) {
      myLocalRoot = localRoot == null ? "" : localRoot;
      myRemoteRoot = remoteRoot == null ? "" : remoteRoot;
    }

    public @NotNull String getLocalRoot() { return myLocalRoot; }

    public void setLocalRoot(@Nullable String localRoot) { myLocalRoot = localRoot == null ? "" : localRoot; }

    public @NotNull String getRemoteRoot() { return myRemoteRoot; }

    public void setRemoteRoot(@Nullable String remoteRoot) { myRemoteRoot = remoteRoot == null ? "" : remoteRoot; }

    public boolean isEmpty() { return myLocalRoot.isEmpty() && myRemoteRoot.isEmpty(); }

    public boolean isComplete() { return !myLocalRoot.isEmpty() && !myRemoteRoot.isEmpty(); }

    public boolean canReplaceLocal(@NotNull String localPath) { return isComplete() && isUnder(localPath, myLocalRoot); }

    public boolean canReplaceRemote(@NotNull String remotePath) { return isComplete() && isUnder(remotePath, myRemoteRoot); }

    public @NotNull String mapToRemote(@NotNull String localPath) { return canReplaceLocal(localPath) ? replacePrefix(localPath, myLocalRoot, myRemoteRoot) : localPath; }

    public @NotNull String mapToLocal(@NotNull String remotePath) { return canReplaceRemote(remotePath) ? replacePrefix(remotePath, myRemoteRoot, myLocalRoot) : remotePath; }

    public @NotNull PathMapping clone() { return new PathMapping(myLocalRoot, myRemoteRoot); }

    @Override
    public boolean equals(Object o) {
      return o instanceof PathMapping other && myLocalRoot.equals(other.myLocalRoot) && myRemoteRoot.equals(other.myRemoteRoot);
    }

    @Override
    public int hashCode() { return Objects.hash(myLocalRoot, myRemoteRoot); }

    @Override
    public String toString() { return myLocalRoot + " -> " + myRemoteRoot; }
  }

  public void addMapping(@Nullable String local, @Nullable String remote) {
    if (local != null && remote != null) add(local, remote);
  }
}
