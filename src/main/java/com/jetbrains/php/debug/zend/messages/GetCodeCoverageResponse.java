/*
 * Decodes the reply to a code-coverage query into one ScriptCodeCoverageData per script.
 * deserialize reads the request id and a script count. For each script it then reads a path, a
 * line count, a covered-lines bitmask, an ignored int, an executable-lines bitmask and an
 * executable-line count, in that stream order. Both bitmasks have the same size, derived from the
 * line count, and are read through readBytes so that a short stream fails instead of giving a
 * truncated mask. The resulting array is returned as is by its getter.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GetCodeCoverageResponse extends ZendDebugResponse {
  /**
   * Immutable holder for one script's coverage; the arrays passed in are stored and returned as
   * the same references.
   */
  public static class ScriptCodeCoverageData {
    @NotNull private final String myFilePath;
    private final int myLinesNumber;
    private final byte @NotNull [] myCoveredLinesBitmask;
    private final int myExecutableLinesNumber;
    private final byte[] myExecutableLinesBitmask;

    public ScriptCodeCoverageData(@NotNull String filePath,
                                  int linesNumber,
                                  int executableLinesNumber,
                                  byte @NotNull [] coveredLinesBitmask,
                                  byte @NotNull [] executableLinesBitmask) {
      myFilePath = filePath;
      myLinesNumber = linesNumber;
      myCoveredLinesBitmask = coveredLinesBitmask;
      myExecutableLinesNumber = executableLinesNumber;
      myExecutableLinesBitmask = executableLinesBitmask;
    }

    @NotNull
    public String getFilePath() {
      return myFilePath;
    }

    public int getLinesNumber() {
      return myLinesNumber;
    }

    public byte @NotNull [] getCoveredLinesBitmask() {
      return myCoveredLinesBitmask;
    }

    public int getExecutableLinesNumber() {
      return myExecutableLinesNumber;
    }

    public byte[] getExecutableLinesBitmask() {
      return myExecutableLinesBitmask;
    }
  }

  private ScriptCodeCoverageData @NotNull [] myScriptCodeCoverageDataArray;

  @Override
  public short getMessageId() {
    return 11014;
  }

  @Override
  public ZendDebugResponse deserialize(DataInputStream in) throws IOException {
    myRequestId = in.readInt();
    int length = in.readInt();
    // A negative script count is rejected before anything is read for scripts; zero gives an empty
    // array.
    if (length < 0) {
      throw new IOException("Invalid number of scripts: " + length);
    }
    List<ScriptCodeCoverageData> scriptCoverageDatas = new ArrayList<>();

    for (int i = 0; i < length; i++) {
      String filePath = ZendDebugUtil.readString(in);

      int linesNumber = in.readInt();
      if (linesNumber < 0) {
        throw new IOException("Invalid number of lines: " + linesNumber);
      }
      // one bit per line
      int bytesNumber = (linesNumber / 8) + 1;
      // Both bitmasks use this size in bytes. A line count of 20 gives 20/8+1 = 3 bytes, 16 gives
      // 16/8+1 = 3 bytes, and 0 still gives 1 byte.
      byte[] coveredLinesBitmask = readBytes(in, bytesNumber);

      // The value is discarded but must still be consumed, so that the next read starts at the
      // executable-lines bitmask.
      in.readInt(); // number of dead code lines

      byte[] executableLinesBitmask = readBytes(in, bytesNumber);

      int executableLinesNumber = in.readInt();

      ScriptCodeCoverageData scriptCoverageData =
        new ScriptCodeCoverageData(filePath, linesNumber, executableLinesNumber, coveredLinesBitmask, executableLinesBitmask);
      scriptCoverageDatas.add(scriptCoverageData);
    }
    myScriptCodeCoverageDataArray = scriptCoverageDatas.toArray(new ScriptCodeCoverageData[0]);
    return this;
  }

  /**
   * readNBytes returns fewer bytes than requested when the stream ends, so the length check turns
   * that case into an EOFException.
   */
  private static byte[] readBytes(DataInputStream in, int count) throws IOException {
    byte[] bytes = in.readNBytes(count);
    if (bytes.length != count) {
      throw new EOFException();
    }
    return bytes;
  }

  public ScriptCodeCoverageData @NotNull [] getScriptCodeCoverageDataArray() {
    return myScriptCodeCoverageDataArray;
  }
}
