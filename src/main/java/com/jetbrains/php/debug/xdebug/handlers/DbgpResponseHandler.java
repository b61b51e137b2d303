/*
 * Binds the generic response handler to DBGp: replies are any DbgpResponse subtype, and failures
 * always arrive as ErrorResponse.
 */
package com.jetbrains.php.debug.xdebug.handlers;

import com.jetbrains.php.debug.connection.ResponseHandler;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.ErrorResponse;

public abstract class DbgpResponseHandler<R extends DbgpResponse> extends ResponseHandler<R, ErrorResponse> {
}
