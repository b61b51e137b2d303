// Stand-in for the IDE platform's IOUtil: string helpers for data streams.
package com.intellij.util.io;

import org.jetbrains.annotations.NotNull;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class IOUtil {
  private IOUtil() { }

  /** Writes a string of any length (no 64K limit): its UTF-8 byte count, then the bytes. */
  public static void writeUTF(@NotNull DataOutput out, @NotNull String value) throws IOException {
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    DataInputOutputUtil.writeINT(out, bytes.length);
    out.write(bytes);
  }

  public static @NotNull String readUTF(@NotNull DataInput in) throws IOException {
    int length = DataInputOutputUtil.readINT(in);
    byte[] bytes = new byte[length];
    in.readFully(bytes);
    return new String(bytes, StandardCharsets.UTF_8);
  }

  public static boolean isAscii(@NotNull CharSequence text) {
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) >= 128) return false;
    }
    return true;
  }

  public static boolean isAscii(char c) { return c < 128; }
}
