/*
 * Callback that is handed one accepted connection of type C to process.
 */
package com.jetbrains.php.util.connection;

import org.jetbrains.annotations.NotNull;

public interface ConnectionHandler<C> {
  void handle(@NotNull C connection);
}
