/*
 * Parses a stack_get reply into a list of DbgpStackFrame, one for each stack child in the DBGp
 * namespace, kept in document order.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.intellij.openapi.util.text.StringUtilRt;
import com.intellij.util.io.URLUtil;
import com.jetbrains.php.debug.xdebug.dbgp.DbgpUtil;
import com.jetbrains.php.debug.xdebug.dbgp.model.DbgpStackFrame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class StackGetResponse extends DbgpResponse {
  private final List<DbgpStackFrame> myStackFrames = new ArrayList<>();

  @Override
  @SuppressWarnings("unchecked")
  public DbgpInputMessage deserialize(Element packet) throws IOException {
    super.deserialize(packet);

    for (Element stack : packet.getChildren("stack", DbgpUtil.DBGP_NAMESPACE)) {
      // A missing or non-numeric level falls back to 0.
      final int level = StringUtilRt.parseInt(stack.getAttributeValue("level"), 0);
      final String remoteUrl = URLUtil.decode(stack.getAttributeValue("filename"));
      // lineno is one-based on the wire and stored zero-based, so lineno 12 becomes 11 and a
      // missing lineno becomes -1.
      final int line = StringUtilRt.parseInt(stack.getAttributeValue("lineno"), 0) - 1;
      final String functionName = stack.getAttributeValue("where");
      myStackFrames.add(new DbgpStackFrame(level, remoteUrl, line, functionName));
    }

    return this;
  }

  /**
   * Returns the held list itself, which a second deserialize call would append to.
   */
  public List<DbgpStackFrame> getStackFrames() {
    return myStackFrames;
  }
}
