/*
 * Parses a 'breakpoint_set' reply and keeps the id the engine assigned, which get and remove
 * requests take as their -d value.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;

import java.io.IOException;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class BreakpointSetResponse extends DbgpResponse {
  private static final Logger LOG = Logger.getInstance(BreakpointSetResponse.class);

  private String myBreakpointId;

  @Override
  public DbgpInputMessage deserialize(Element packet) throws IOException {
    super.deserialize(packet);
    // The id is an attribute of the response element itself, not of a child element.
    myBreakpointId = packet.getAttributeValue("id");
    // A missing or empty id is only logged along with the raw XML; parsing still succeeds, so the
    // getter can return null or an empty string.
    if (StringUtil.isEmpty(myBreakpointId)) {
      LOG.error("Invalid 'breakpoint_set' response, breakpoint id is empty: \n" +
                new XMLOutputter().outputString(packet));
    }
    return this;
  }

  public String getBreakpointId() {
    return myBreakpointId;
  }
}
