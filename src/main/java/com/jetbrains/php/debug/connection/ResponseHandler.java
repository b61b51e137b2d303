/*
 * Callback for a request's outcome. Subclasses must handle success, while error responses are
 * ignored by default.
 */
package com.jetbrains.php.debug.connection;

import org.jetbrains.annotations.NotNull;

public abstract class ResponseHandler<R, ER> {
  public abstract void onSuccessResponse(@NotNull R response);
  public void onErrorResponse(@NotNull ER errorResponse) { }
}
