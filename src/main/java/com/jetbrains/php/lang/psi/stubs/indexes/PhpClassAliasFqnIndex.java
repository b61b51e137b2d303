/*
 * File-based index whose keys are the fully qualified class alias names declared in a PHP file,
 * with unused values. The indexer asks PhpClassAliasNameIndex which alias providers are relevant
 * to the file. Only if some apply and the PSI is a PhpFile does it let PhpClassAliasUtil walk the
 * alias declarations, adding each result's alias FQN as a key. In every other case it returns an
 * empty map.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.PsiFile;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.intellij.util.io.VoidDataExternalizer;
import com.jetbrains.php.lang.classAlias.PhpClassAliasProvider;
import com.jetbrains.php.lang.classAlias.PhpClassAliasUtil;
import com.jetbrains.php.lang.psi.PhpFile;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class PhpClassAliasFqnIndex extends FileBasedIndexExtension<String, Void> {
  @NonNls public static final ID<String, Void> KEY = ID.create("php.class.alias.fqn");

  @NotNull
  @Override
  public DataIndexer<String, Void, FileContent> getIndexer() {
    return inputData -> {
      final List<PhpClassAliasProvider> providers = PhpClassAliasNameIndex.getRelevantProviders(inputData);
      if (!providers.isEmpty()) {
        // Values are null, so an alias declared twice in one file collapses into a single key.
        final Map<String, Void> map = new HashMap<>();
        // The PSI is fetched only after the provider check has passed.
        final PsiFile file = inputData.getPsiFile();
        if (file instanceof PhpFile) {
          PhpClassAliasUtil.processClassAliasDeclarations(
            file,
            providers,
            (reference, result) -> map.put(result.getAliasFqn(), null)
          );
          // The map is returned even if no declaration was found, in which case it is simply
          // empty.
          return map;
        }
      }
      return Collections.emptyMap();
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
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  @Override
  public int getVersion() {
    // Raising this number makes the platform rebuild the stored alias names.
    return 0;
  }

  @NotNull
  public ID<String, Void> getName() {
    return KEY;
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    // Keys are stored through the string enumerator descriptor.
    return EnumeratorStringDescriptor.INSTANCE;
  }
}
