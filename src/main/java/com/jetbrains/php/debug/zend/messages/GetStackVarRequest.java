/*
 * Request for a variable in a given stack frame that expects a GetStackVarResponse. It carries the
 * stack depth, a variable name, a depth and a path of further elements. serialize writes them
 * after the parent's fields, with the path as a length followed by its strings, and
 * appendParameters lists the same values.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

public class GetStackVarRequest extends ZendDebugRequest<GetStackVarResponse> {
  private final static int DEFAULT_DEPTH = 1;
  private final int myStackDepth;
  private final String myVariableName;
  private final int myDepth;
  private final String[] myPath;

  public GetStackVarRequest(int stackDepth, String variableName, int depth, String[] path) {
    myStackDepth = stackDepth;
    myVariableName = variableName;
    myDepth = depth;
    myPath = path;
  }

  /**
   * Splits a full path: path[0] becomes the variable name and the rest becomes the path, with
   * depth DEFAULT_DEPTH. For {"$a", "b", "c"} the name is "$a" and the path is {"b", "c"}; an
   * empty array fails on path[0].
   */
  public GetStackVarRequest(int stackDepth, String[] path) {
    this(stackDepth, path[0], DEFAULT_DEPTH, new String[path.length - 1]);
    // this(...) can only receive a fresh array of length path.length - 1, so the elements are
    // copied into it afterwards.
    System.arraycopy(path, 1, myPath, 0, path.length - 1);
  }

  @Override
  public short getMessageId() {
    return 35;
  }

  @Override
  public void serialize(DataOutputStream out) throws IOException {
    super.serialize(out);
    out.writeInt(myStackDepth);
    ZendDebugUtil.writeString(out, myVariableName);
    out.writeInt(myDepth);
    out.writeInt(myPath.length);
    for (String pathElement : myPath) {
      ZendDebugUtil.writeString(out, pathElement);
    }
  }

  @Override
  protected void appendParameters(Map<String, String> parameters) {
    super.appendParameters(parameters);
    appendParameters(parameters, "stack_depth", myStackDepth);
    appendParameters(parameters, "var_name", myVariableName);
    appendParameters(parameters, "depth", myDepth);
    appendParameters(parameters, "path_length", myPath.length);
    appendParameters(parameters, "path", myPath);
  }
}
