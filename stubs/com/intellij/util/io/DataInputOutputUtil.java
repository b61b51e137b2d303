// Stand-in for the IDE platform's DataInputOutputUtil: variable-length integers in data streams.
package com.intellij.util.io;

import org.jetbrains.annotations.NotNull;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class DataInputOutputUtil {
  private DataInputOutputUtil() { }

  /** Writes a non-negative int in 7-bit groups, low group first; negative values take five bytes. */
  public static void writeINT(@NotNull DataOutput out, int value) throws IOException {
    int v = value;
    while ((v & ~0x7F) != 0) {
      out.writeByte((v & 0x7F) | 0x80);
      v >>>= 7;
    }
    out.writeByte(v);
  }

  public static int readINT(@NotNull DataInput in) throws IOException {
    int result = 0;
    int shift = 0;
    while (true) {
      int b = in.readUnsignedByte();
      result |= (b & 0x7F) << shift;
      if ((b & 0x80) == 0) return result;
      shift += 7;
    }
  }

  public static void writeLONG(@NotNull DataOutput out, long value) throws IOException { out.writeLong(value); }

  public static long readLONG(@NotNull DataInput in) throws IOException { return in.readLong(); }
}
