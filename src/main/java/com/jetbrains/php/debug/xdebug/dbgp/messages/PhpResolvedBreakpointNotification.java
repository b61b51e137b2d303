/*
 * Parses a DBGp notify packet named "breakpoint_resolved" into a DbgpBreakpoint and exposes its
 * id, state, type, presentation and position through delegating getters. deserialize rejects any
 * other name, looks for the breakpoint tag, and fills the held breakpoint object from it.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.intellij.openapi.util.text.StringUtil;

import java.io.IOException;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpResolvedBreakpointNotification extends DbgpInputMessage {
  /**
   * The breakpoint is created empty up front, so the getters still work when the packet had no
   * breakpoint tag; they then return whatever a DbgpBreakpoint that was never deserialized holds.
   */
  private final DbgpBreakpoint myBreakpoint = new DbgpBreakpoint();

  @Override
  public DbgpInputMessage deserialize(final Element packet) throws IOException {
    final String name = packet.getAttributeValue("name");
    if (!StringUtil.equals(name, "breakpoint_resolved")) {
      throw new IOException("Invalid type of notification");
    }

    final Element breakpoint = getXdebugBreakpointTag(packet);
    if (breakpoint != null) {
      myBreakpoint.deserialize(breakpoint);
    }
    return this;
  }

  @Nullable
  private static Element getXdebugBreakpointTag(@NotNull Element packet) {
    // The tag is looked up first with no namespace, then in the namespace bound to the xdebug
    // prefix on the packet.
    final Element element = packet.getChild("breakpoint", null);
    if (element != null) {
      return element;
    }

    final Namespace xdebugNamespace = packet.getNamespace("xdebug");
    return packet.getChild("breakpoint", xdebugNamespace);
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

  public String getType() {
    return myBreakpoint.getType();
  }

  public String getPresentation() {
    return myBreakpoint.getPresentation();
  }

  public DbgpBreakpointPosition getPosition() {
    return myBreakpoint.getPosition();
  }
}
