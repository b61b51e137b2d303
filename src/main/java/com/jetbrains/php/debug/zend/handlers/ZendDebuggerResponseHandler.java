/*
 * Base for Zend response handlers that uses the same response type for both ResponseHandler type
 * parameters and requires subclasses to implement onSuccessResponse.
 */
package com.jetbrains.php.debug.zend.handlers;

import com.jetbrains.php.debug.connection.ResponseHandler;
import com.jetbrains.php.debug.zend.messages.ZendDebugResponse;

import org.jetbrains.annotations.NotNull;

public abstract class ZendDebuggerResponseHandler<R extends ZendDebugResponse> extends ResponseHandler<R, R> {
  @Override
  public abstract void onSuccessResponse(@NotNull R message);
}
