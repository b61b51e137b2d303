// Stand-in for the IDE platform's StubOutputStream: writes stubs to a data stream.
package com.intellij.psi.stubs;

import com.intellij.util.io.DataInputOutputUtil;
import com.intellij.util.io.IOUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StubOutputStream extends DataOutputStream {
  public StubOutputStream(@NotNull OutputStream out) {
    super(out);
  }

  /** Writes a nullable name: a presence flag, then the text. */
  public void writeName(@Nullable String name) throws IOException {
    writeBoolean(name != null);
    if (name != null) IOUtil.writeUTF(this, name);
  }

  public void writeUTFFast(@NotNull String value) throws IOException { IOUtil.writeUTF(this, value); }

  public void writeVarInt(int value) throws IOException { DataInputOutputUtil.writeINT(this, value); }
}
