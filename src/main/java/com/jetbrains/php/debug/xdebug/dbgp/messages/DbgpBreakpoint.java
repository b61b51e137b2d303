/*
 * Mutable holder filled from a DBGP 'breakpoint' element: deserialize reads id, state and
 * resolution, then builds a position object chosen by the type attribute. getType and
 * getPresentation dereference that position, so they need deserialize to have run first.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.intellij.openapi.util.text.StringUtil;

import java.io.IOException;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class DbgpBreakpoint {
  private String myBreakpointId;
  private String myState;
  private boolean myResolved;
  private DbgpBreakpointPosition myPosition;

  public String getBreakpointId() {
    return myBreakpointId;
  }

  public String getState() {
    return myState;
  }

  public boolean isResolved() {
    return myResolved;
  }

  public String getType() {
    return myPosition.getType();
  }

  public String getPresentation() {
    return myPosition.getPresentation();
  }

  public DbgpBreakpointPosition getPosition() {
    return myPosition;
  }

  @NotNull
  public DbgpBreakpoint deserialize(@NotNull Element breakpoint) throws IOException {
    myBreakpointId = breakpoint.getAttributeValue("id");
    myState = breakpoint.getAttributeValue("state");
    // Only the exact value 'resolved' counts; 'unresolved' or a missing attribute gives false.
    myResolved = StringUtil.equals(breakpoint.getAttributeValue("resolved"), "resolved");
    String type = breakpoint.getAttributeValue("type");
    if (StringUtil.equals(type, "line")) {
      String filePath = breakpoint.getAttributeValue("filename");
      // Missing or unparsable line numbers become 0, e.g. lineno='abc' yields a presentation
      // ending in ':0'.
      int lineno = StringUtil.parseInt(breakpoint.getAttributeValue("lineno"), 0);
      myPosition = new DbgpBreakpointPosition.DbgpLineBreakpointPosition(filePath, lineno);
    } else if (StringUtil.equals(type, "call") || StringUtil.equals(type, "return")) {
      // Call and return breakpoints share one form whose presentation is the function name, or
      // '<undefined>' when absent.
      String presentation = StringUtil.notNullize(breakpoint.getAttributeValue("function"), "<undefined>");
      myPosition = new DbgpBreakpointPosition(type, presentation);
    } else if (StringUtil.equals(type, "exception")) {
      String presentation = StringUtil.notNullize(breakpoint.getAttributeValue("exception"), "<undefined>");
      myPosition = new DbgpBreakpointPosition(type, presentation);
    } else {
      // Any other type, including conditional, watch or a missing one, keeps its raw type and a
      // null presentation.
      myPosition = new DbgpBreakpointPosition(type, null);
    }
    return this;
  }
}
