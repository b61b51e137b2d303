/*
 * Builds a file-based index that maps the lower-cased short name of each class alias declared in a
 * PHP file to the set of full alias FQNs behind that key. The indexer first checks the file's text
 * for alias providers that apply to it. Only when some apply and the parsed file is a PhpFile does
 * it walk the alias declarations through PhpClassAliasUtil. PhpClassAliasToClassIndex also calls
 * getRelevantProviders, so both alias indexes share the same cached provider lookup.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.google.common.collect.SetMultimap;
import com.google.common.collect.Multimaps;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.classAlias.PhpClassAliasProvider;
import com.jetbrains.php.lang.classAlias.PhpClassAliasUtil;
import com.jetbrains.php.lang.psi.PhpFile;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class PhpClassAliasNameIndex extends FileBasedIndexExtension<String, Set<String>> {
  public static final ID<String, Set<String>> KEY = ID.create("php.class.alias.name");

  @Override
  @NotNull
  public ID<String, Set<String>> getName() {
    return KEY;
  }

  @Override
  public int getVersion() {
    // Offset from the util version, so raising PhpClassAliasUtil.getVersion also changes this
    // index's version and forces its stored data to be rebuilt.
    return PhpClassAliasUtil.getVersion() + 1;
  }

  @NotNull
  @Override
  public DataIndexer<String, Set<String>, FileContent> getIndexer() {
    return inputData -> {
      // A text-based pre-check: files with no applicable provider never touch PSI and yield an
      // empty map.
      List<PhpClassAliasProvider> providers = getRelevantProviders(inputData);
      if (!providers.isEmpty()) {
        // A set multimap keeps each FQN once per key, so a repeated declaration of one alias is
        // stored once, while distinct FQNs that reduce to the same lower-cased short name sit side
        // by side under that key.
        SetMultimap<String, String> map = Multimaps.newSetMultimap(new HashMap<>(), HashSet::new);
        PsiFile file = inputData.getPsiFile();
        if (file instanceof PhpFile) {
          // key: lower-cased short name of the alias, value: its full FQN
          PhpClassAliasUtil.processClassAliasDeclarations(file, providers, (referenceElement, result) -> {
            map.put(StringUtil.toLowerCase(PhpLangUtil.toShortName(result.getAliasFqn())), result.getAliasFqn());
          });
          // The map view is backed by the multimap, with Set values that match the index's value
          // type.
          return Multimaps.asMap(map);
        }
      }
      // Reached when no provider applies or the PSI is not a PhpFile.
      return Collections.emptyMap();
    };
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @NotNull
  @Override
  public DataExternalizer<Set<String>> getValueExternalizer() {
    // Each value is a whole set of FQNs, so a set-aware externalizer is needed rather than a
    // single-string one.
    return StringSetDataExternalizer.INSTANCE;
  }

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    // Shares the PHP file filter from PhpConstantNameIndex, so exactly the files accepted there
    // are fed to this indexer.
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  // Providers applicable to the file's text, cached per file content.
  @NotNull
  static List<PhpClassAliasProvider> getRelevantProviders(@NotNull FileContent input) {
    // The cached list depends on the input's virtual file, so it is dropped when that file changes
    // and recomputed from the new text.
    return CachedValuesManager
      .getManager(input.getProject())
      .getCachedValue(input, () -> {
        CharSequence text = input.getContentAsText();
        List<PhpClassAliasProvider> providers = PhpClassAliasUtil.getRelevantProviders(text);
        return new CachedValueProvider.Result<>(providers, input.getFile());
      });
  }
}
