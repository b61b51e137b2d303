/*
 * Builds a proxyinit command that registers this IDE key and listening port with a DBGp proxy; m
 * is always sent as the fixed value 1.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import org.jetbrains.annotations.NotNull;

public class ProxyInitRequest extends DbgpOutputMessage {
  public ProxyInitRequest(final int port, @NotNull final String ideKey) {
    super("proxyinit");

    addParameter("p", port);
    addParameter("k", ideKey);
    addParameter("m", 1);
  }
}
