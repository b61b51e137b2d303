/*
 * Serializes a set of PhpPathInfo as an int count followed by each item. Each item is three
 * modified-UTF strings (class, method, access) and then a boolean. The read side consumes fields
 * in exactly that order, so saveItem and readItem must change together.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.util.io.DataExternalizer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpPathInfoSetExternalizer implements DataExternalizer<Set<PhpPathInfo>> {
  public final static PhpPathInfoSetExternalizer INSTANCE = new PhpPathInfoSetExternalizer();

  @Override
  public void save(@NotNull DataOutput out, Set<PhpPathInfo> value) throws IOException {
    out.writeInt(value.size());
    for(PhpPathInfo item: value) {
      saveItem(out, item);
    }
  }

  @Override
  public Set<PhpPathInfo> read(@NotNull DataInput in) throws IOException {
    final int size = in.readInt();
    final Set<PhpPathInfo> result = new HashSet<>(size);
    for(int i = 0; i < size; i++) {
      result.add(readItem(in));
    }
    return result;
  }

  public static PhpPathInfo readItem(DataInput in) throws IOException {
    final String coveredClassFQN = in.readUTF();
    final String coveredMethodName = in.readUTF();
    final String access = in.readUTF();
    final boolean inverseAccess = in.readBoolean();

    // Chooses the factory by which field is non-empty, and access wins. For example, ("A", "m",
    // "x", true) reads back as byAccess("A", "x", true), dropping "m".
    if (!access.isEmpty()) {
      return PhpPathInfo.byAccess(coveredClassFQN, access, inverseAccess);
    }

    // The inverse flag is kept only in the access form; from here on the stored boolean is
    // discarded.
    if (!coveredMethodName.isEmpty()) {
      return PhpPathInfo.byMethod(coveredClassFQN, coveredMethodName);
    }

    return PhpPathInfo.byClass(coveredClassFQN);
  }

  public static void saveItem(DataOutput out, PhpPathInfo value) throws IOException {
    out.writeUTF(value.getClassFQN());
    out.writeUTF(value.getMethodName());
    out.writeUTF(value.getAccess());
    out.writeBoolean(value.isInverseAccess());
  }
}
