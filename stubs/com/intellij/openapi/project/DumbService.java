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
    if (!dumb) {
      Runnable task;
      while ((task = myWhenSmart.poll()) != null) task.run();
    }
  }

  private final java.util.Queue<Runnable> myWhenSmart = new java.util.concurrent.ConcurrentLinkedQueue<>();

  /** Runs the task now if the indexes are ready, else once they are. */
  public void runWhenSmart(@org.jetbrains.annotations.NotNull Runnable task) {
    if (myDumb) myWhenSmart.add(task);
    else task.run();
  }

  public void smartInvokeLater(@org.jetbrains.annotations.NotNull Runnable task) {
    com.intellij.openapi.application.ApplicationManager.getApplication().invokeLater(() -> runWhenSmart(task));
  }

  /** Runs the computation under a read action; the stand-in's indexes are computed on demand, so it need not wait. */
  public <T> T runReadActionInSmartMode(@org.jetbrains.annotations.NotNull com.intellij.openapi.util.Computable<T> computation) {
    return com.intellij.openapi.application.ApplicationManager.getApplication().runReadAction(computation);
  }

  public void runReadActionInSmartMode(@org.jetbrains.annotations.NotNull Runnable task) {
    com.intellij.openapi.application.ApplicationManager.getApplication().runReadAction(task);
  }

  /** Runs the tasks queued for smart mode, if the indexes are ready. */
  public void completeJustSubmittedTasks() {
    if (!myDumb) {
      Runnable task;
      while ((task = myWhenSmart.poll()) != null) task.run();
    }
  }
}
