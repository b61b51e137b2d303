package com.jetbrains.php.debug.connection;

import org.jetbrains.annotations.NotNull;

/**
 * Receives each message read from a connection; message is never null.
 */
public abstract class InputHandler<I> {
  public abstract void onResponse(@NotNull I message);
}
