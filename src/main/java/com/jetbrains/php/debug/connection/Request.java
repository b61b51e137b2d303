/*
 * Contract for a debugger request. It carries an id used to match its Response, plus a timeout in
 * milliseconds and a callback to run when that timeout expires.
 */
package com.jetbrains.php.debug.connection;

import org.jetbrains.annotations.NotNull;

public interface Request<R extends Response> {
  int getRequestId();
  void setRequestId(int id);
  int getTimeout();
  Runnable getOnTimeout();
  void setTimeout(int millis, @NotNull Runnable onTimeout);
}
