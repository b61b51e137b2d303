/*
 * Builds a DBGp line breakpoint request from a remote file URL and a zero-based line, optionally
 * with a condition.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import org.jetbrains.annotations.NotNull;

public class LineBreakpointSetRequest extends BreakpointSetRequest {
  public LineBreakpointSetRequest(@NotNull final String remoteFileUrl, final int line) {
    super();

    addParameter("t", "line");
    addParameter("f", remoteFileUrl);
    addParameter("n", line + 1);
  }

  public LineBreakpointSetRequest(@NotNull final String remoteFileUrl,
                                  final int line,
                                  @NotNull final String condition,
                                  @NotNull final String conditionEncoding) {
    this(remoteFileUrl, line);
    // The condition goes into the data payload with its encoding, after t, f and n are set.
    setData(condition, conditionEncoding);
  }
}
