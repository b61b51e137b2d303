/*
 * Builds 'context_get' for one stack frame depth (-d) and context id (-c).
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

public class ContextGetRequest extends DbgpRequest<ContextGetResponse> {
  public ContextGetRequest(int stackDepth, int contextId) {
    super("context_get");
    addParameter("d", stackDepth);
    addParameter("c", contextId);
  }
}
