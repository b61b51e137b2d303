/*
 * Line breakpoint request. After the type and lifetime written by the parent, it appends the file
 * name string and then the line number as a 32-bit int. The two-argument constructor makes the
 * breakpoint permanent.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AddLineBreakpointRequest extends AddBreakpointRequest {
  /**
   * This class writes it like any other line number, as the int -1.
   */
  public static final int ANY_LINE = -1;

  private final String myFilename;
  private final int myLineNumber;

  public AddLineBreakpointRequest(final @NotNull String filename, final int lineNumber, final short lifetime) {
    super(LINE_BREAKPOINT_TYPE, lifetime);
    myFilename = filename;
    myLineNumber = lineNumber;
  }

  public AddLineBreakpointRequest(final @NotNull String filename, final int lineNumber) {
    this(filename, lineNumber, PERMANENT_BREAKPOINT_LIFETIME);
  }

  /**
   * Returns the same id 21 as the parent, so line and conditional requests share one message id
   * and differ only in the type field written first.
   */
  @Override
  public short getMessageId() {
    return 21;
  }

  @Override
  public void serialize(DataOutputStream outputStream) throws IOException {
    super.serialize(outputStream);
    ZendDebugUtil.writeString(outputStream, myFilename);
    outputStream.writeInt(myLineNumber);
  }

  @Override
  protected void appendParameters(Map<String, String> result) {
    super.appendParameters(result);
    appendParameters(result, "filename", myFilename);
    appendParameters(result, "linenumber", myLineNumber);
  }
}
