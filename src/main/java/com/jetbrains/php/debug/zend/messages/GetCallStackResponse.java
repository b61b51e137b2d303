/*
 * Reply with id 1034 that carries the call stack, read in one pass in the order the fields appear
 * on the stream. deserialize reads the request id, sets the status itself, reads the frame count
 * and then that many frames. Each StackFrame reads its caller and called locations and its
 * parameter count, and each Parameter reads a name string and then a value string.
 */
package com.jetbrains.php.debug.zend.messages;

import com.intellij.openapi.util.Pair;
import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetCallStackResponse extends ZendDebugResponse {
  /**
   * Stack frames, read after the request id and the stack depth.
   * Each frame holds:
   *  - Caller file name, line number and function name
   *  - Called file name, line number and function name
   *  - Parameter count, followed by that many name/value pairs
   */
  private ArrayList<StackFrame> myStackFrames;

  /**
   * Holds one frame; deserialize alone fills the fields, and the getters only read them back.
   */
  public static class StackFrame {
    private String myCallerFileName;
    private int myCallerLineNumber;
    private String myCallerFunctionName;
    private String myCalledFileName;
    private int myCalledLineNumber;
    private String myCalledFunctionName;

    public static class Parameter {
      private String myName;
      private String myValue;

      /**
       * Reads the name before the value, so this order must match the stream.
       */
      public Parameter deserialize(DataInputStream inputStream) throws IOException {
        myName = ZendDebugUtil.readString(inputStream);
        myValue = ZendDebugUtil.readString(inputStream);
        return this;
      }

      public String getName() {
        return myName;
      }

      public String getValue() {
        return myValue;
      }

      public Pair<String, String> getPair() {
        return Pair.create(getName(), getValue());
      }
    }

    /**
     * Filled by deserialize; a second deserialize on the same frame appends to the parameters read
     * the first time.
     */
    private final List<Parameter> myParameters = new ArrayList<Parameter>();

    public StackFrame deserialize(DataInputStream inputStream) throws IOException {
      myCallerFileName = ZendDebugUtil.readString(inputStream);
      myCallerLineNumber = inputStream.readInt();
      myCallerFunctionName = ZendDebugUtil.readString(inputStream);
      myCalledFileName = ZendDebugUtil.readString(inputStream);
      myCalledLineNumber = inputStream.readInt();
      myCalledFunctionName = ZendDebugUtil.readString(inputStream);
      // For a paramsCount of 2, the loop reads four strings, a name and a value for each
      // parameter; a count of 0 or less reads none.
      final int paramsCount = inputStream.readInt();
      for (int i = 0; i < paramsCount; i++) {
        myParameters.add(new Parameter().deserialize(inputStream));
      }
      return this;
    }

    public String getCallerFileName() {
      return myCallerFileName;
    }

    public int getCallerLineNumber() {
      return myCallerLineNumber;
    }

    public String getCallerFunctionName() {
      return myCallerFunctionName;
    }

    public String getCalledFileName() {
      return myCalledFileName;
    }

    public int getCalledLineNumber() {
      return myCalledLineNumber;
    }

    public String getCalledFunctionName() {
      return myCalledFunctionName;
    }

    /**
     * Builds a new list of name/value pairs on each call, so changes to the returned list do not
     * touch the frame.
     */
    public List<Pair<String, String>> getParameters() {
      final List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
      for (final Parameter parameter : myParameters) {
        result.add(parameter.getPair());
      }
      return result;
    }
  }

  @Override
  public short getMessageId() {
    return 1034;
  }

  @Override
  public ZendDebugResponse deserialize(DataInputStream inputStream) throws IOException {
    // Reads the request id here directly instead of through the parent's deserialize.
    myRequestId = inputStream.readInt();
    myStatus = 1;                     // status is not read from the stream for this message
    myStackFrames = new ArrayList<StackFrame>();
    // A depth of 0 or less yields an empty list.
    final int stackDepth = inputStream.readInt();
    for (int i = 0; i < stackDepth; i++) {
      myStackFrames.add(new StackFrame().deserialize(inputStream));
    }
    return this;
  }

  public List<StackFrame> getStackFrames() {
    return myStackFrames;
  }

  @Override
  protected void appendParameters(Map<String, String> result) {
    super.appendParameters(result);
    appendParameters(result, "depth", myStackFrames.size());
  }
}
