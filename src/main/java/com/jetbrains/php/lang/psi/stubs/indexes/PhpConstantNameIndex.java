/*
 * Records the name of every top-level constant in a PHP file with a Void value, so a lookup only
 * tells which files define a name. The indexer casts the file's PSI to PhpFile, goes over all
 * values of its top-level definitions and keeps only those that are Constant. It also holds
 * PHP_INPUT_FILTER, which the class name and class alias indexes reuse.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.util.containers.MultiMap;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.intellij.util.io.VoidDataExternalizer;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Indexes Constant names
 */
public final class PhpConstantNameIndex extends FileBasedIndexExtension<String, Void> {
  @NonNls
  public static final ID<String, Void> KEY = ID.create("php.constant.name");
  /**
   * Accepts only files of the PHP file type. Other indexes share this instance, so changing it
   * changes their inputs too.
   */
  public static final FileBasedIndex.InputFilter PHP_INPUT_FILTER = new DefaultFileTypeSpecificInputFilter(PhpFileType.INSTANCE);

  @NotNull
  @Override
  public DataIndexer<String, Void, FileContent> getIndexer() {
    return new DataIndexer<String, Void, FileContent>() {
      @NotNull
      @Override
      public Map<String, Void> map(@NotNull FileContent inputData) {
        final Map<String, Void> map = new HashMap<>();
        // The cast depends on the input filter passing only PHP files. values() flattens the
        // multimap, so every definition under every name is visited.
        final MultiMap<String, PhpNamedElement> defs = ((PhpFile) inputData.getPsiFile()).getTopLevelDefs();
        for (PhpNamedElement element : defs.values()) {
          if (element instanceof Constant) {
            final String name = element.getName();
            // Names that repeat in a file fall into one key, and the value is null since the value
            // type is Void.
            map.put(name, null);
          }
        }
        return map;
      }
    };
  }

  @NotNull
  @Override
  public DataExternalizer<Void> getValueExternalizer() {
    return VoidDataExternalizer.INSTANCE;
  }

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    return PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  @NotNull
  @Override
  public ID<String, Void> getName() {
    return KEY;
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public int getVersion() {
    // Must be raised whenever the indexer's output changes so stored data is rebuilt.
    return 1;
  }
}
