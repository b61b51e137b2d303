/*
 * Builds a property_value request for a property's raw value. Depth and context id are left out
 * when -1, but the name, page and length (sent as m) are always included, so the caller must pass
 * real values for them.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import org.jetbrains.annotations.NotNull;

public class PropertyValueRequest extends DbgpRequest<PropertyValueResponse> {
  public PropertyValueRequest(@NotNull final String fullName,
                              final int stackDepth,
                              final int contextId,
                              final int page, final int length) {
    super("property_value");
    if (stackDepth != -1) {
      addParameter("d", stackDepth);
    }

    if (contextId != -1) {
      addParameter("c", contextId);
    }


    addParameter("n", fullName);
    addParameter("p", page);
    addParameter("m", length);
  }
}
