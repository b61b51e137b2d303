/*
 * Request carrying a variable expression, a depth and a path of further elements, and expecting a
 * GetVarResponse. serialize writes these after the parent's fields, with the path as a count
 * followed by its strings.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

public class GetVarRequest extends ZendDebugRequest<GetVarResponse> {
  private final String myVariableExpression;
  private final int myDepth;
  private final String[] myPath;

  public GetVarRequest(String variableExpression,
                       int depth,
                       String[] path) {
    myVariableExpression = variableExpression;
    myDepth = depth;
    myPath = path;
  }

  /**
   * Treats path[0] as the expression and the remaining elements as the path, which are copied in
   * after the this(...) call. {"$x", "k"} gives expression "$x" and path {"k"}; an empty array
   * fails on path[0].
   */
  public GetVarRequest(int depth, String[] path) {
    this(path[0], depth, new String[path.length - 1]);
    System.arraycopy(path, 1, myPath, 0, path.length - 1);
  }

  /**
   * Same split as the constructor above, with depth 1.
   */
  public GetVarRequest(String path[]) {
    this(1, path);
  }

  /**
   * Depth 1 and an empty path, so the serialized path count is 0 and no path strings follow.
   */
  public GetVarRequest(String variableExpression) {
    this(variableExpression, 1, new String[]{});
  }

  @Override
  public short getMessageId() {
    return 32;
  }

  @Override
  public void serialize(DataOutputStream out) throws IOException {
    super.serialize(out);
    ZendDebugUtil.writeString(out, myVariableExpression);
    out.writeInt(myDepth);
    out.writeInt(myPath.length);

    for (String pathElement : myPath) {
      ZendDebugUtil.writeString(out, pathElement);
    }
  }

  @Override
  protected void appendParameters(Map<String, String> parameters) {
    super.appendParameters(parameters);
    appendParameters(parameters, "var_name", myVariableExpression);
    appendParameters(parameters, "depth", myDepth);
    appendParameters(parameters, "path", myPath);
  }
}
