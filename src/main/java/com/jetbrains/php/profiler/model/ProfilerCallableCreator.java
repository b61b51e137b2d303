/*
 * Abstract factory that turns a callable's name, file URL and line number into a CallableImpl
 * model entry.
 */
package com.jetbrains.php.profiler.model;

import com.jetbrains.php.profiler.model.impl.CallableImpl;

import org.jetbrains.annotations.NotNull;

public abstract class ProfilerCallableCreator {
  @NotNull
  public abstract CallableImpl createCallable(@NotNull final String name, @NotNull String fileUrl, int lineNumber);
}
