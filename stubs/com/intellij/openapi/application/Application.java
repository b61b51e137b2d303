// Stand-in for the IDE platform's Application.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface Application extends ComponentManager {
  void invokeLater(@NotNull Runnable runnable);

  void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state);

  void invokeLater(@NotNull Runnable runnable, @NotNull com.intellij.openapi.util.Condition<?> expired);

  void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state, @NotNull com.intellij.openapi.util.Condition<?> expired);

  void invokeAndWait(@NotNull Runnable runnable);

  void invokeAndWait(@NotNull Runnable runnable, @NotNull ModalityState state);

  void invokeLaterOnWriteThread(@NotNull Runnable runnable);

  boolean isDispatchThread();

  void assertIsDispatchThread();

  default void assertIsNonDispatchThread() {
    if (isDispatchThread()) throw new IllegalStateException("Must not run on the event dispatch thread");
  }

  boolean isReadAccessAllowed();

  boolean isWriteAccessAllowed();

  void assertReadAccessAllowed();

  void assertWriteAccessAllowed();

  void runReadAction(@NotNull Runnable action);

  <T> T runReadAction(@NotNull Computable<T> computation);

  <T, E extends Throwable> T runReadAction(@NotNull ThrowableComputable<T, E> computation) throws E;

  void runWriteAction(@NotNull Runnable action);

  <T> T runWriteAction(@NotNull Computable<T> computation);

  <T, E extends Throwable> T runWriteAction(@NotNull ThrowableComputable<T, E> computation) throws E;

  @NotNull Future<?> executeOnPooledThread(@NotNull Runnable action);

  <T> @NotNull Future<T> executeOnPooledThread(@NotNull Callable<T> action);

  boolean isUnitTestMode();

  boolean isHeadlessEnvironment();

  boolean isCommandLine();

  boolean isInternal();

  boolean isEAP();

  void saveAll();

  void exit();

  @NotNull ModalityState getDefaultModalityState();

  @NotNull ModalityState getCurrentModalityState();
}
