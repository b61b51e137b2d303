/*
 * Request 33 that assigns a value to a variable. It writes the variable name, the value, a depth,
 * the path's element count and then each path element as a string. The depth is 1 when not given.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

public class AssignVarRequest extends ZendDebugRequest<AssignVarResponse> {
  private static final int DEFAULT_DEPTH = 1;

  private final String myVariableName;
  private final String myValue;
  private final int myDepth;
  private final String[] myPath;

  public AssignVarRequest(final String variableName, final String value, final int depth, final String[] path) {
    myVariableName = variableName;
    myValue = value;
    myDepth = depth;
    myPath = path;
  }

  public AssignVarRequest(final String variableName, final String value, final String[] path) {
    this(variableName, value, DEFAULT_DEPTH, path);
  }

  /**
   * Splits a full path: the first element becomes the variable name and the rest becomes the path,
   * copied into the array after the delegating constructor has allocated it. For {"a","b","c"},
   * the name is "a" and the path is {"b","c"}. An empty array throws
   * ArrayIndexOutOfBoundsException at path[0].
   */
  public AssignVarRequest(final String[] path, final String value) {
    this(path[0], value, new String[path.length - 1]);
    System.arraycopy(path, 1, myPath, 0, path.length - 1);
  }

  @Override
  public short getMessageId() {
    return 33;
  }

  @Override
  public void serialize(DataOutputStream outputStream) throws IOException {
    super.serialize(outputStream);
    ZendDebugUtil.writeString(outputStream, myVariableName);
    ZendDebugUtil.writeString(outputStream, myValue);
    outputStream.writeInt(myDepth);
    // The count tells the reader how many strings follow; a one-element full path gives a count of
    // 0 and writes no elements.
    outputStream.writeInt(myPath.length);
    for (final String element : myPath) {
      ZendDebugUtil.writeString(outputStream, element);
    }
  }

  @Override
  protected void appendParameters(Map<String, String> result) {
    super.appendParameters(result);
    appendParameters(result, "var_name", myVariableName);
    appendParameters(result, "value", myValue);
    appendParameters(result, "depth", myDepth);
    appendParameters(result, "path", myPath);
  }
}
