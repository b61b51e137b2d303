/*
 * Base for cloud connection commands, whose reply is a CloudConnectionResponse.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages.cloud;

import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpRequest;

import org.jetbrains.annotations.NotNull;

public class CloudConnectionRequest extends DbgpRequest<CloudConnectionResponse> {

  /**
   * Subclasses send the cloud id under this parameter name.
   */
  protected static final String PARAMETER_CLOUD_ID = "u";

  protected CloudConnectionRequest(@NotNull String name) {
    super(name);
  }
}
