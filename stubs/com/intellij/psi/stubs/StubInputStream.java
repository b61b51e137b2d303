// Stand-in for the IDE platform's StubInputStream: reads what StubOutputStream wrote.
package com.intellij.psi.stubs;

import com.intellij.util.io.DataInputOutputUtil;
import com.intellij.util.io.IOUtil;
import com.intellij.util.io.StringRef;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StubInputStream extends DataInputStream {
  public StubInputStream(@NotNull InputStream in) {
    super(in);
  }

  public @Nullable StringRef readName() throws IOException { return StringRef.fromString(readNameString()); }

  public @Nullable String readNameString() throws IOException {
    return readBoolean() ? IOUtil.readUTF(this) : null;
  }

  public @NotNull String readUTFFast() throws IOException { return IOUtil.readUTF(this); }

  public int readVarInt() throws IOException { return DataInputOutputUtil.readINT(this); }
}
