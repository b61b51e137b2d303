/*
 * Builds 'context_names', asking which variable scopes the engine offers.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

public class ContextNamesRequest extends DbgpRequest<ContextNamesResponse> {
  public ContextNamesRequest() {
    super("context_names");
  }
}
