/*
 * A feature_get command that names the queried feature with the -n flag, answered by
 * FeatureGetResponse.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import org.jetbrains.annotations.NotNull;

public class FeatureGetRequest extends DbgpRequest<FeatureGetResponse> {
  public FeatureGetRequest(@NotNull String featureName) {
    super(FEATURE_GET_REQUEST);
    addParameter(PARAMETER_NAME, featureName);
  }
}
