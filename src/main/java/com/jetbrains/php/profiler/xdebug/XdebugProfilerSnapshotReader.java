/*
 * Line reader over an Xdebug snapshot stream that also reports parse progress and offsets from two
 * byte-counting streams. Callers mix nextLine, which treats end of stream as an error, with
 * rawNextLine, which returns null there, and use the static prefix helpers to validate "key=value"
 * lines.
 */
package com.jetbrains.php.profiler.xdebug;

import com.google.common.io.CountingInputStream;
import com.jetbrains.php.profiler.PhpSnapshotFormatException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XdebugProfilerSnapshotReader {
  @NotNull
  private final BufferedReader myReader;
  /**
   * Size of the file on disk, used only as the denominator of getFraction.
   */
  private final long FILE_SIZE;
  private final CountingInputStream dataInputStream;
  private final CountingInputStream progressBarInputStream;

  public XdebugProfilerSnapshotReader(@NotNull CountingInputStream inputStream, @NotNull CountingInputStream progressBarCountingStream, long fileSize) {
    // Decodes as UTF-8 through a 1 MiB buffer, so both byte counts run ahead of the line just
    // returned.
    myReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 1_024 * 1_024);
    dataInputStream = inputStream;
    progressBarInputStream = progressBarCountingStream;
    FILE_SIZE = fileSize;
  }

  @Nullable
  public String rawNextLine() throws IOException {
    return myReader.readLine();
  }

  @NotNull
  public String nextLine() throws IOException {
    @Nullable String line = rawNextLine();
    if (line == null) {
      throw new IOException("Unexpected stream end");
    }
    return line;
  }

  public double getFraction(){
    // Raw bytes consumed divided by file size: after 10 MB of a 50 MB file it returns 0.2.
    return (double)progressBarInputStream.getCount() / (double)FILE_SIZE;
  }

  public long getOffset(){
    // Counts bytes pulled from the data stream, which is decompressed when the file is compressed.
    return dataInputStream.getCount();
  }

  @NotNull
  public String parseNextLine(@NotNull String prefix, @NotNull String errorMessage) throws IOException, PhpSnapshotFormatException {
    return parseLine(nextLine(), prefix, errorMessage);
  }

  @NotNull
  public static String parseLine(@NotNull String line, @NotNull String prefix, @NotNull String errorMessage) throws PhpSnapshotFormatException {
    if (line.startsWith(prefix)) {
      return line.substring(prefix.length());
    }
    else {
      throw new PhpSnapshotFormatException(errorMessage + "(" + line + ")");
    }
  }

  @Nullable
  public static String tryParseLine(@NotNull String line, @NotNull String prefix) {
    return line.startsWith(prefix) ? line.substring(prefix.length()) : null;
  }
}
