/*
 * Lets PhpPathInfo serve as a persistent index key. Hashing and equality delegate to the value's
 * own methods, and serialization reuses PhpPathInfoSetExternalizer's per-item format, so keys and
 * set elements share one binary layout.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.util.io.KeyDescriptor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class PhpPathInfoDescriptor implements KeyDescriptor<PhpPathInfo> {
  public static final KeyDescriptor<PhpPathInfo> INSTANCE = new PhpPathInfoDescriptor();

  @Override
  public int getHashCode(@NotNull PhpPathInfo value) {
    return value.hashCode();
  }

  @Override
  public boolean isEqual(@NotNull PhpPathInfo val1, @NotNull PhpPathInfo val2) {
    return val1.equals(val2);
  }

  @Override
  public void save(@NotNull DataOutput out, PhpPathInfo value) throws IOException {
    PhpPathInfoSetExternalizer.saveItem(out, value);
  }

  @Override
  public PhpPathInfo read(@NotNull DataInput in) throws IOException {
    return PhpPathInfoSetExternalizer.readItem(in);
  }
}
