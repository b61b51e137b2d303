/*
 * Builds a file-based index from the short name of each function among a PHP file's top-level
 * definitions to a flag. The flag tells whether any of the function's parameters, over all
 * language levels, is passed by reference. Files come through the shared PHP input filter, and
 * flags are stored with the platform's boolean descriptor.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.BooleanDataDescriptor;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class PhpFunctionNameIndex extends FileBasedIndexExtension<String, Boolean> {
  @NonNls
  public static final ID<String, Boolean> KEY = ID.create("php.function.name");

  @Override
  @NotNull
  public DataIndexer<String, Boolean, FileContent> getIndexer() {
    return new DataIndexer<String, Boolean, FileContent>() {
      @Override
      @NotNull
      public Map<String, Boolean> map(@NotNull final FileContent inputData) {
        final Map<String, Boolean> map = new HashMap<>();
        // The unchecked cast requires the PSI of every admitted file to be a PhpFile.
        for (final PhpNamedElement element : ((PhpFile)inputData.getPsiFile()).getTopLevelDefs().values()) {
          if (element instanceof Function) {
            final String name = element.getName();
            // Unnamed functions are skipped. When two definitions share a name, the one met later
            // overwrites the flag.
            if (name.length() > 0) {
              final boolean byRefFunction = mayHaveRefParameter((Function)element);
              map.put(name, byRefFunction);
            }
          }
        }
        return map;
      }
    };
  }

  /**
   * True as soon as one parameter from any language level's signature is by reference. A function
   * with no parameters gives false.
   */
  public static boolean mayHaveRefParameter(Function element) {
    return ContainerUtil.exists(FunctionImpl.getParametersForAllLanguageLevels(element),
                                (Parameter parameter) -> parameter.isPassByRef());
  }

  @Override
  @NotNull
  public DataExternalizer<Boolean> getValueExternalizer() {
    return BooleanDataDescriptor.INSTANCE;
  }

  @Override
  @NotNull
  public FileBasedIndex.InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public @NotNull ID<String, Boolean> getName() {
    return KEY;
  }

  @Override
  public @NotNull KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  @Override
  public int getVersion() {
    // Raising this number makes the platform rebuild the stored index.
    return 4;
  }
}
