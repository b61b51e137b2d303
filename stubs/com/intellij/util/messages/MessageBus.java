// Stand-in for the IDE platform's MessageBus.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

public interface MessageBus extends Disposable {
  <L> @NotNull L syncPublisher(@NotNull Topic<L> topic);

  @NotNull MessageBusConnection connect();

  @NotNull MessageBusConnection connect(@NotNull Disposable parentDisposable);

  boolean isDisposed();
}
