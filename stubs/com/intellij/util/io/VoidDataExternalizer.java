// Stand-in for the IDE platform's VoidDataExternalizer: the value of key-only indexes.
package com.intellij.util.io;

import org.jetbrains.annotations.NotNull;

import java.io.DataInput;
import java.io.DataOutput;

public class VoidDataExternalizer implements DataExternalizer<Void> {
  public static final VoidDataExternalizer INSTANCE = new VoidDataExternalizer();

  @Override
  public void save(@NotNull DataOutput out, Void value) { }

  @Override
  public Void read(@NotNull DataInput in) { return null; }
}
