/*
 * Serializes a set of strings as an int count followed by each string written through the
 * enumerator string descriptor; read rebuilds a HashSet by reading that many strings back in the
 * same format.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * An instance of java.util.Set&lt;String&gt; externalizer
 */
public final class StringSetDataExternalizer implements DataExternalizer<Set<String>> {
  public static final StringSetDataExternalizer INSTANCE = new StringSetDataExternalizer();

  /**
   * Strings are written in the set's iteration order, which read does not rely on.
   */
  public synchronized void save(@NotNull DataOutput dataOutput, Set<String> dependencies) throws IOException {
    dataOutput.writeInt(dependencies.size());
    for (String dep : dependencies) {
      EnumeratorStringDescriptor.INSTANCE.save(dataOutput, dep);
    }
  }

  public synchronized Set<String> read(@NotNull final DataInput in) throws IOException {
    final Set<String> result = new HashSet<>();
    // A count of zero or less reads nothing and returns an empty set.
    for (int size = in.readInt(); size > 0; size--) {
      result.add(EnumeratorStringDescriptor.INSTANCE.read(in));
    }
    return result;
  }
}
