// Stand-in for the IDE platform's IntInlineKeyDescriptor: int keys written as variable-length ints.
package com.intellij.util.io;

import org.jetbrains.annotations.NotNull;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class IntInlineKeyDescriptor implements KeyDescriptor<Integer> {
  public static final IntInlineKeyDescriptor INSTANCE = new IntInlineKeyDescriptor();

  @Override
  public void save(@NotNull DataOutput out, Integer value) throws IOException { DataInputOutputUtil.writeINT(out, value); }

  @Override
  public Integer read(@NotNull DataInput in) throws IOException { return DataInputOutputUtil.readINT(in); }
}
