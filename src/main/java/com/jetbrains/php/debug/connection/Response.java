/*
 * Reply to a Request, matched to it by request id and flagged as success or failure.
 */
package com.jetbrains.php.debug.connection;

public interface Response {
  int getRequestId();
  boolean isSuccessResponse();
}
