// Stand-in for the IDE platform's application: AWT's event thread as the dispatch thread, a read-write lock, a thread pool.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.ThrowableComputable;
import org.jetbrains.annotations.NotNull;

import java.awt.EventQueue;
import java.util.concurrent.*;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class ApplicationImpl extends ComponentManagerImpl implements Application {
  private final ReentrantReadWriteLock myLock = new ReentrantReadWriteLock();
  private final ExecutorService myPool = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "ApplicationImpl pooled thread");
    thread.setDaemon(true);
    return thread;
  });
  private final boolean myUnitTestMode;

  public ApplicationImpl(boolean unitTestMode) {
    super("applicationListeners");
    myUnitTestMode = unitTestMode;
  }

  /** Creates the application and makes it the one ApplicationManager gives, once. */
  public static synchronized @NotNull Application getOrCreate(boolean unitTestMode) {
    Application application = ApplicationManager.getApplication();
    if (application == null) {
      application = new ApplicationImpl(unitTestMode);
      ApplicationManager.setApplication(application);
    }
    return application;
  }

  @Override
  protected @NotNull String getServiceTag() { return "applicationService"; }

  @Override
  protected @NotNull Service.Level getServiceLevel() { return Service.Level.APP; }

  @Override
  public void invokeLater(@NotNull Runnable runnable) { EventQueue.invokeLater(runnable); }

  @Override
  public void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state) { invokeLater(runnable); }

  @Override
  public void invokeLater(@NotNull Runnable runnable, @NotNull Condition<?> expired) {
    invokeLater(() -> { if (!expired.value(null)) runnable.run(); });
  }

  @Override
  public void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state, @NotNull Condition<?> expired) { invokeLater(runnable, expired); }

  @Override
  public void invokeAndWait(@NotNull Runnable runnable) {
    if (isDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      EventQueue.invokeAndWait(runnable);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    catch (java.lang.reflect.InvocationTargetException e) {
      if (e.getCause() instanceof RuntimeException runtime) throw runtime;
      if (e.getCause() instanceof Error error) throw error;
      throw new IllegalStateException(e.getCause());
    }
  }

  @Override
  public void invokeAndWait(@NotNull Runnable runnable, @NotNull ModalityState state) { invokeAndWait(runnable); }

  @Override
  public void invokeLaterOnWriteThread(@NotNull Runnable runnable) { invokeLater(runnable); }

  @Override
  public boolean isDispatchThread() { return EventQueue.isDispatchThread(); }

  @Override
  public void assertIsDispatchThread() {
    if (!isDispatchThread()) throw new IllegalStateException("Access is allowed from the event dispatch thread only");
  }

  @Override
  public boolean isReadAccessAllowed() { return true; }

  @Override
  public boolean isWriteAccessAllowed() { return myLock.isWriteLockedByCurrentThread(); }

  @Override
  public void assertReadAccessAllowed() { }

  @Override
  public void assertWriteAccessAllowed() {
    if (!isWriteAccessAllowed()) throw new IllegalStateException("Write access is allowed inside write-action only");
  }

  @Override
  public void runReadAction(@NotNull Runnable action) { runReadAction((Computable<Object>)() -> { action.run(); return null; }); }

  @Override
  public <T> T runReadAction(@NotNull Computable<T> computation) { return runReadAction((ThrowableComputable<T, RuntimeException>)computation::compute); }

  @Override
  public <T, E extends Throwable> T runReadAction(@NotNull ThrowableComputable<T, E> computation) throws E {
    if (myLock.isWriteLockedByCurrentThread()) return computation.compute();
    myLock.readLock().lock();
    try {
      return computation.compute();
    }
    finally {
      myLock.readLock().unlock();
    }
  }

  @Override
  public void runWriteAction(@NotNull Runnable action) { runWriteAction((Computable<Object>)() -> { action.run(); return null; }); }

  @Override
  public <T> T runWriteAction(@NotNull Computable<T> computation) { return runWriteAction((ThrowableComputable<T, RuntimeException>)computation::compute); }

  @Override
  public <T, E extends Throwable> T runWriteAction(@NotNull ThrowableComputable<T, E> computation) throws E {
    // Any thread may take the write lock here; the platform requires the event thread for write
    // actions.
    myLock.writeLock().lock();
    try {
      return computation.compute();
    }
    finally {
      myLock.writeLock().unlock();
    }
  }

  @Override
  public @NotNull Future<?> executeOnPooledThread(@NotNull Runnable action) { return myPool.submit(action); }

  @Override
  public <T> @NotNull Future<T> executeOnPooledThread(@NotNull Callable<T> action) { return myPool.submit(action); }

  @Override
  public boolean isUnitTestMode() { return myUnitTestMode; }

  private static volatile boolean ourUserAtScreen;

  /** Set while the host answers a command's dialogs as the person at the screen: the application then runs as one that has a user. */
  public static void setUserAtScreen(boolean atScreen) { ourUserAtScreen = atScreen; }

  @Override
  public boolean isHeadlessEnvironment() { return java.awt.GraphicsEnvironment.isHeadless() && !ourUserAtScreen; }

  @Override
  public boolean isCommandLine() { return true; }

  @Override
  public boolean isInternal() { return Boolean.getBoolean("idea.is.internal"); }

  @Override
  public boolean isEAP() { return false; }

  /** Writes the changed settings of the application's services (under the config folder's options) and of each open project. */
  @Override
  public void saveAll() {
    saveSettings();
    for (com.intellij.openapi.project.Project project : com.intellij.openapi.project.ProjectManager.getInstance().getOpenProjects()) project.save();
  }

  @Override
  protected @NotNull java.nio.file.Path getSettingsFile(@NotNull String fileSpec) {
    return java.nio.file.Path.of(com.intellij.openapi.application.PathManager.getOptionsPath(), fileSpec.isEmpty() ? com.intellij.openapi.components.StoragePathMacros.NON_ROAMABLE_FILE : fileSpec);
  }

  @Override
  public void exit() { dispose(); }

  @Override
  public @NotNull ModalityState getDefaultModalityState() { return ModalityState.nonModal(); }

  @Override
  public @NotNull ModalityState getCurrentModalityState() { return ModalityState.nonModal(); }

  @Override
  public String toString() { return "Application"; }
}
