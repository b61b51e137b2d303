// Stand-in for the IDE platform's DimensionService: remembered window sizes and locations by key (kept for the session).
package com.intellij.openapi.util;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.*;
import java.util.HashMap;
import java.util.Map;

public final class DimensionService {
  private static final DimensionService ourInstance = new DimensionService();
  private final Map<String, Dimension> mySizes = new HashMap<>();
  private final Map<String, Point> myLocations = new HashMap<>();

  public static @NotNull DimensionService getInstance() { return ourInstance; }

  private static String key(@NotNull String key, @Nullable Project project) { return project == null ? key : key + "@" + project.getName(); }

  public synchronized @Nullable Dimension getSize(@NotNull String key, @Nullable Project project) {
    Dimension size = mySizes.get(key(key, project));
    return size == null ? null : new Dimension(size);
  }

  public synchronized void setSize(@NotNull String key, @Nullable Dimension size, @Nullable Project project) {
    if (size == null) mySizes.remove(key(key, project)); else mySizes.put(key(key, project), new Dimension(size));
  }

  public synchronized @Nullable Point getLocation(@NotNull String key, @Nullable Project project) {
    Point point = myLocations.get(key(key, project));
    return point == null ? null : new Point(point);
  }

  public synchronized void setLocation(@NotNull String key, @Nullable Point point, @Nullable Project project) {
    if (point == null) myLocations.remove(key(key, project)); else myLocations.put(key(key, project), new Point(point));
  }
}
