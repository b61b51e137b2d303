/*
 * Base for redirect commands, where the stream name becomes the command and the redirect mode is
 * sent as parameter c.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import org.jetbrains.annotations.NotNull;

public abstract class StreamRedirectRequest extends DbgpRequest<SetResponse> {
  /**
   * These are the values for parameter c, passed in as redirectTo.
   */
  public static final int REDIRECT_REGULAR = 0;
  public static final int REDIRECT_REGULAR_AND_IDE = 1;
  public static final int IDE = 2;

  protected StreamRedirectRequest(@NotNull final String name, final int redirectTo) {
    super(name);
    addParameter("c", redirectTo);
  }
}
