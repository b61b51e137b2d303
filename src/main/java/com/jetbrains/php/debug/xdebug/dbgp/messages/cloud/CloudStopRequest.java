/*
 * Sends cloudstop with the given cloud id as parameter u.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages.cloud;

import org.jetbrains.annotations.NotNull;

public class CloudStopRequest extends CloudConnectionRequest {
  public CloudStopRequest(@NotNull String cloudId) {
    super("cloudstop");
    addParameter(PARAMETER_CLOUD_ID, cloudId);
  }
}
