/*
 * Maps the lower-cased fully qualified name of an original class to the alias name declared for it
 * in a PHP file. The indexer asks PhpClassAliasNameIndex.getRelevantProviders which alias
 * providers apply to the file, stops with an empty map if none do, and otherwise walks the file's
 * alias declarations through PhpClassAliasUtil.processClassAliasDeclarations, gathering one pair
 * per declaration. Its version follows PhpClassAliasUtil, so the two indexes are rebuilt together.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.classAlias.PhpClassAliasProvider;
import com.jetbrains.php.lang.classAlias.PhpClassAliasUtil;
import com.jetbrains.php.lang.psi.PhpFile;

import gnu.trove.THashMap;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * This file relies on functionality of {@link PhpClassAliasNameIndex}
 */
public class PhpClassToClassAliasIndex extends FileBasedIndexExtension<String, String> {

  public static final ID<String, String> KEY = ID.create("php.class.to.class.alias");

  @NotNull
  @Override
  public ID<String, String> getName() {
    return KEY;
  }

  @Override
  public int getVersion() {
    // Derived from the alias utility's version, so when that is 3 this index is 4, and any
    // increase there also forces this index to rebuild.
    return PhpClassAliasUtil.getVersion() + 1;
  }

  @NotNull
  @Override
  public DataIndexer<String, String, FileContent> getIndexer() {
    return inputData -> {
      List<PhpClassAliasProvider> providers = PhpClassAliasNameIndex.getRelevantProviders(inputData);

      // Checked before the PSI is requested, so files no provider cares about return at once.
      if (providers.isEmpty()) {
        return Collections.emptyMap();
      }

      Map<String, String> resultMap = new THashMap<>();

      PsiFile psi = inputData.getPsiFile();

      // A file whose PSI is not a PhpFile yields no entries instead of being processed.
      if (!(psi instanceof PhpFile)) {
        return Collections.emptyMap();
      }

      PhpClassAliasUtil.processClassAliasDeclarations(psi, providers, (methodReference, aliasUsage) -> {
        // Keys are lower-cased, so callers must lower-case the queried name too. Alias values keep
        // their case: original \Foo\Bar aliased as \Baz is stored as \foo\bar → \Baz. If one
        // original gets several aliases in a file, each put overwrites the last, keeping only the
        // one processed last.
        resultMap.put(StringUtil.toLowerCase(aliasUsage.getOriginalFqn()), aliasUsage.getAliasFqn());
      });
      return resultMap;
    };
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @NotNull
  @Override
  public DataExternalizer<String> getValueExternalizer() {
    // Values are written with the same string descriptor as the keys.
    return EnumeratorStringDescriptor.INSTANCE;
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
}
