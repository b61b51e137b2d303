// Stand-in for the IDE platform's ScalarIndexExtension: a file-based index of keys only.
package com.intellij.util.indexing;

import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.VoidDataExternalizer;
import org.jetbrains.annotations.NotNull;

public abstract class ScalarIndexExtension<K> extends FileBasedIndexExtension<K, Void> {
  @Override
  public final @NotNull DataExternalizer<Void> getValueExternalizer() { return VoidDataExternalizer.INSTANCE; }
}
