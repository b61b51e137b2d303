/*
 * Turns a status reply packet into its status and reason, and, when the Xdebug message element is
 * present, into a decoded file URL, a zero-based line number and optional exception details.
 * deserialize fills the fields and returns this, so the getters return null or 0 until it has run.
 * toString formats the same fields for logging.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.StringUtilRt;
import com.intellij.util.io.URLUtil;
import com.jetbrains.php.debug.xdebug.dbgp.DbgpUtil;

import java.io.IOException;
import java.util.List;

import org.jdom.Content;
import org.jdom.Element;

public class StatusResponse extends DbgpResponse {
  private DbgpStatus myStatus;
  private DbgpReason myReason;
  private String myUrl;
  /**
   * Stays null unless the message element carries a non-empty exception attribute.
   */
  private DbgpExceptionBreak myException;
  private int myLineNumber;

  @Override
  public DbgpInputMessage deserialize(final Element packet) throws IOException {
    super.deserialize(packet);
    final String status = packet.getAttributeValue("status");
    final String reason = packet.getAttributeValue("reason");
    // Both attributes are required, and a missing one throws before any field is set. The super
    // call has already run by then.
    if (reason == null || status == null) {
      throw new IOException("Deserialization exception: Status response: status or reason is null");
    }
    myReason = DbgpReason.deserialize(reason);
    myStatus = DbgpStatus.deserialize(status);
    final Element messageTag = DbgpUtil.getXdebugMessageTag(packet);
    if (messageTag != null) {
      myUrl = URLUtil.decode(messageTag.getAttributeValue("filename"));
      final String line = messageTag.getAttributeValue("lineno");
      // The packet's line is one-based and is stored zero-based: "12" becomes 11. A missing or
      // unparsable value parses to 0 and is stored as -1.
      myLineNumber = StringUtilRt.parseInt(line, 0) - 1;

      final String exceptionName = messageTag.getAttributeValue("exception");
      if (StringUtil.isNotEmpty(exceptionName)) {
        final List<Content> content = packet.getContent();
        // The exception text is the value of the packet's first content node, not of the message
        // element, and is empty when the packet has no content.
        final String value = !content.isEmpty() ? content.get(0).getValue() : "";
        final String code = messageTag.getAttributeValue("code");
        myException = new DbgpExceptionBreak(exceptionName, value, code);
      }
    }

    return this;
  }

  public DbgpReason getReason() {
    return myReason;
  }

  public DbgpStatus getStatus() {
    return myStatus;
  }

  public String getUrl() {
    return myUrl;
  }

  public int getLineNumber() {
    return myLineNumber;
  }

  public DbgpExceptionBreak getException() {
    return myException;
  }

  @Override
  public String toString() {
    StringBuilder out = new StringBuilder("status=" + myStatus + ", reason=" + myReason);
    if (StringUtil.isNotEmpty(myUrl)) {
      out.append(", ")
         .append("filename")
         .append("='").append(myUrl)
         .append('\'');
      if (myLineNumber > 0) {
        out.append(", ").append("lineno").append("='").append(myLineNumber).append('\'');
      }
    }
    return out.toString();
  }
}
