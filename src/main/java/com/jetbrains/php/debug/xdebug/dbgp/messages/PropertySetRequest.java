/*
 * Builds a property_set request that assigns a value to a named property and is answered by a
 * SetResponse. Context id and depth are left out when they are -1.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import org.jetbrains.annotations.NotNull;

public class PropertySetRequest extends DbgpRequest<SetResponse> {
  public PropertySetRequest(@NotNull final String fullName,
                            final int contextId,
                            final int depth,
                            @NotNull final String value,
                            @NotNull final String encoding) {
    super("property_set");

    addParameter("n", fullName);
    if (contextId != -1) {
      addParameter("c", contextId);
    }

    if (depth != -1) {
      addParameter("d", depth);
    }

    // l is the value's length in Java chars as passed in, so "abc" sends l=3.
    addParameter("l", value.length());
    setData(value, encoding);
  }
}
