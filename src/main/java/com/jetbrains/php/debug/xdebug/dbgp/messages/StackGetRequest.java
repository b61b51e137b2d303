/*
 * Builds a stack_get request. The no-argument form and a depth of -1 leave d out; any other depth
 * is sent as d.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

public class StackGetRequest extends DbgpRequest<StackGetResponse> {
  public StackGetRequest() {
    this(-1);
  }

  public StackGetRequest(final int depth) {
    super("stack_get");

    if (depth != -1) {
      addParameter("d", depth);
    }
  }
}
