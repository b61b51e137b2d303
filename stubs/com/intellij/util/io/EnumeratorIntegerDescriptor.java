// Stand-in for the IDE platform's EnumeratorIntegerDescriptor: int keys.
package com.intellij.util.io;

import org.jetbrains.annotations.NotNull;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class EnumeratorIntegerDescriptor implements KeyDescriptor<Integer> {
  public static final EnumeratorIntegerDescriptor INSTANCE = new EnumeratorIntegerDescriptor();

  @Override
  public void save(@NotNull DataOutput out, Integer value) throws IOException { out.writeInt(value); }

  @Override
  public Integer read(@NotNull DataInput in) throws IOException { return in.readInt(); }
}
