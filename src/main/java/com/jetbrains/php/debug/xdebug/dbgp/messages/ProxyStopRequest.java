/*
 * Builds a proxystop command asking the DBGp proxy to drop the registration for the given IDE key.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import org.jetbrains.annotations.NotNull;

public class ProxyStopRequest extends DbgpOutputMessage {
  public ProxyStopRequest(@NotNull final String ideKey) {
    super("proxystop");

    addParameter("k", ideKey);
  }
}
