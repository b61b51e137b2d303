/*
 * Per-script profiler reply: a path plus one FunctionInfo per function. Each FunctionInfo holds a
 * name, a line, an id, own and total times as two ints each, and a call count. deserialize reads
 * the path, a function count and then each record. serialize writes the same layout back, so
 * deserialize can read its output. The setters let an instance be built without a stream before it
 * is serialized.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GetScriptProfilerInfoResponse extends ZendDebugResponse {
  /**
   * Immutable record of one function's profiler figures, with its fields in the order they appear
   * on the stream.
   */
  public static class FunctionInfo {
    @NotNull private final String myName;
    private final int myLine;
    private final int myId;
    private final int myOwnTimeS;
    private final int myOwnTimeM;
    private final int myTotalTimeS;
    private final int myTotalTimeM;
    private final int myCalls;

    public FunctionInfo(@NotNull String name,
                        int line,
                        int id,
                        int ownTimeS,
                        int ownTimeM,
                        int totalTimeS,
                        int totalTimeM,
                        int calls) {
      myName = name;
      myLine = line;
      myId = id;
      myOwnTimeS = ownTimeS;
      myOwnTimeM = ownTimeM;
      myTotalTimeS = totalTimeS;
      myTotalTimeM = totalTimeM;
      myCalls = calls;
    }

    @NotNull
    public String getName() {
      return myName;
    }

    public int getLine() {
      return myLine;
    }

    public int getId() {
      return myId;
    }

    public int getOwnTimeS() {
      return myOwnTimeS;
    }

    public int getOwnTimeM() {
      return myOwnTimeM;
    }

    public int getTotalTimeS() {
      return myTotalTimeS;
    }

    public int getTotalTimeM() {
      return myTotalTimeM;
    }

    public int getCalls() {
      return myCalls;
    }
  }

  @NotNull private String myPath;
  private FunctionInfo @NotNull [] myFunctionInfos;

  @Override
  public short getMessageId() {
    return 11012;
  }

  @Override
  public ZendDebugResponse deserialize(DataInputStream in) throws IOException {
    myRequestId = in.readInt();
    myPath = ZendDebugUtil.readString(in);
    int length = in.readInt();
    // A negative count is rejected before any record is read; zero gives an empty array.
    if (length < 0) {
      throw new IOException("Invalid number of functions: " + length);
    }
    List<FunctionInfo> functionInfos = new ArrayList<>();
    for (int i = 0; i < length; i++) {
      // Java evaluates constructor arguments left to right, so the name is read first and the
      // seven ints land in stream order: line, id, own time S and M, total time S and M, then
      // calls.
      FunctionInfo info = new FunctionInfo(ZendDebugUtil.readString(in),
                                           in.readInt(),
                                           in.readInt(),
                                           in.readInt(),
                                           in.readInt(),
                                           in.readInt(),
                                           in.readInt(),
                                           in.readInt());
      functionInfos.add(info);
    }
    myFunctionInfos = functionInfos.toArray(new FunctionInfo[0]);

    return this;
  }

  /**
   * Writes the count from the array length, then each record in the order deserialize reads it;
   * reading fields directly or through getters gives the same values.
   */
  public void serialize(DataOutputStream out) throws IOException {
    out.writeInt(myRequestId);
    ZendDebugUtil.writeString(out, myPath);
    out.writeInt(myFunctionInfos.length);
    for (FunctionInfo info : myFunctionInfos) {
      ZendDebugUtil.writeString(out, info.getName());
      out.writeInt(info.myLine);
      out.writeInt(info.getId());
      out.writeInt(info.myOwnTimeS);
      out.writeInt(info.myOwnTimeM);
      out.writeInt(info.myTotalTimeS);
      out.writeInt(info.myTotalTimeM);
      out.writeInt(info.myCalls);
    }
  }

  @NotNull
  public String getPath() {
    return myPath;
  }

  public FunctionInfo @NotNull [] getFunctionInfos() {
    return myFunctionInfos;
  }

  public void setFunctionInfos(FunctionInfo @NotNull [] functionInfos) {
    myFunctionInfos = functionInfos;
  }

  public void setPath(@NotNull String path) {
    myPath = path;
  }
}
