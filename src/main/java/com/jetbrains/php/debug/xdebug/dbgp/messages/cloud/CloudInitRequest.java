/*
 * Sends cloudinit with the given cloud id as parameter u.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages.cloud;

import org.jetbrains.annotations.NotNull;

public class CloudInitRequest extends CloudConnectionRequest {
  public CloudInitRequest(@NotNull String cloudId) {
    super("cloudinit");
    addParameter(PARAMETER_CLOUD_ID, cloudId);
  }
}
