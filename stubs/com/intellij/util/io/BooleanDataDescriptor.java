// Stand-in for the IDE platform's BooleanDataDescriptor.
package com.intellij.util.io;

import org.jetbrains.annotations.NotNull;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class BooleanDataDescriptor implements KeyDescriptor<Boolean> {
  public static final BooleanDataDescriptor INSTANCE = new BooleanDataDescriptor();

  @Override
  public void save(@NotNull DataOutput out, Boolean value) throws IOException { out.writeBoolean(value); }

  @Override
  public Boolean read(@NotNull DataInput in) throws IOException { return in.readBoolean(); }
}
