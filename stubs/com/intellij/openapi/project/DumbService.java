// Stand-in for the IDE platform's DumbService: tells whether the project's indexes are being rebuilt.
package com.intellij.openapi.project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DumbService {
  private static final Map<Project, DumbService> INSTANCES = new ConcurrentHashMap<>();
  private volatile boolean myDumb;

  public static DumbService getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new DumbService());
  }

  public static boolean isDumb(Project project) {
    return getInstance(project).isDumb();
  }

  public boolean isDumb() {
    return myDumb;
  }

  public void setDumb(boolean dumb) {
    myDumb = dumb;
  }
}
