/*
 * Builds a DBGp property_get request for a full property name. Stack depth, context id and page
 * are optional: passing -1 for any of them leaves that parameter out of the command.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import org.jetbrains.annotations.NotNull;

public class PropertyGetRequest extends DbgpRequest<PropertyGetResponse> {
  public PropertyGetRequest(@NotNull final String fullName, final int stackDepth, final int contextId, final int page) {
    super("property_get");

    addParameter("n", fullName);
    if (stackDepth != -1) {
      addParameter("d", stackDepth);
    }
    if (contextId != -1) {
      addParameter("c", contextId);
    }

    if (page != -1) {
      addParameter("p", page);
    }
  }
}
