// Stand-in for the IDE platform's FileBasedIndexExtension: a registered file-based index.
package com.intellij.util.indexing;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.KeyDescriptor;
import org.jetbrains.annotations.NotNull;

public abstract class FileBasedIndexExtension<K, V> {
  public static final ExtensionPointName<FileBasedIndexExtension<?, ?>> EXTENSION_POINT_NAME =
    ExtensionPointName.create("com.intellij.fileBasedIndex");

  public abstract @NotNull ID<K, V> getName();

  public abstract @NotNull DataIndexer<K, V, FileContent> getIndexer();

  public abstract @NotNull KeyDescriptor<K> getKeyDescriptor();

  public abstract @NotNull DataExternalizer<V> getValueExternalizer();

  public abstract int getVersion();

  public abstract @NotNull FileBasedIndex.InputFilter getInputFilter();

  public abstract boolean dependsOnFileContent();

  public boolean indexDirectories() { return false; }

  public boolean traceKeyHashToVirtualFileMapping() { return false; }
}
