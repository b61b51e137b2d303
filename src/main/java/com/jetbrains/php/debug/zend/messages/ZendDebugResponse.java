package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.connection.Response;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Debug message for replies from debugger. Format of body is variable.
 * <h3>Format</h3>
 * See {@link ZendDebugInputMessage}
 * @see Response
 */
public abstract class ZendDebugResponse extends ZendDebugInputMessage implements Response {
  protected int myRequestId;
  protected int myStatus;

  /**
   * Reads two big-endian ints in order: the request id, then the status. A non-positive id is
   * stored as -1.
   */
  @Override
  public ZendDebugResponse deserialize(DataInputStream in) throws IOException {
    int id = in.readInt();
    myRequestId = id > 0 ? id : -1;
    myStatus = in.readInt();
    return this;
  }

  /**
   * Retrieves a related request id
   * @return a related request id
   */
  @Override
  public final int getRequestId() {
    return myRequestId;
  }

  /**
   * Gets response status code
   * @return response status code
   */
  public final int getStatus() {
    return myStatus;
  }

  @Override
  protected void appendParameters(Map<String, String> parameters) {
    super.appendParameters(parameters);

    appendParameters(parameters, "request_id", myRequestId);
    appendParameters(parameters, "status", myStatus);
  }

  /**
   * Only a status of exactly -1 counts as failure; any other value, including other negatives, is
   * success.
   */
  @Override
  public boolean isSuccessResponse() {
    return myStatus != -1;
  }
}
