package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.jetbrains.php.debug.xdebug.dbgp.DbgpUtil;

import java.io.IOException;

import org.jdom.Element;

/**
 * Possible breakpoint types: line, call, return, exception, conditional, watch.
 * The 'exception' breakpoint type adds the attribute 'exception' that contains the exception name.
 * Example:
 * <p/>
 * &LT;response command=&quot;breakpoint_get&quot; transaction_id=&quot;4&quot;&GT;
 * &LT;breakpoint id=&quot;1000&quot; type=&quot;line&quot; state=&quot;enabled&quot; resolved=&quot;unresolved&quot; filename=&quot;file:///foo/bar.php&quot; lineno=&quot;1&quot;/&GT;
 * &LT;/response&GT;
 */
public class BreakpointGetResponse extends DbgpResponse {

  /**
   * Always present, so the getters work before deserialize, but type and presentation need a
   * parsed breakpoint element.
   */
  private final DbgpBreakpoint myBreakpoint = new DbgpBreakpoint();

  @Override
  public DbgpInputMessage deserialize(Element packet) throws IOException {
    super.deserialize(packet);
    Element breakpoint = packet.getChild("breakpoint", DbgpUtil.DBGP_NAMESPACE);
    if (breakpoint != null) {
      myBreakpoint.deserialize(breakpoint);
    }
    return this;
  }

  public String getBreakpointId() {
    return myBreakpoint.getBreakpointId();
  }

  public String getState() {
    return myBreakpoint.getState();
  }

  public boolean isResolved() {
    return myBreakpoint.isResolved();
  }

  /**
   * Throws NullPointerException if the response had no breakpoint element, since the position is
   * then never set.
   */
  public String getType() {
    return myBreakpoint.getType();
  }

  public String getPresentation() {
    return myBreakpoint.getPresentation();
  }
}
