/*
 * Indexes the top-level PHP constants of each file by fully qualified name, storing the set of
 * default-value matchers derived from each constant's value. The indexer keeps only Constant
 * definitions whose value yields a matcher. getDefaultValueMatchers reads the sets back through
 * the field index's shared lookup, merging entries from every file in the project scope. Its set
 * externalizer is also reused by the field index, so both indexes store values in the same format.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFileConstantsDefaultValueMatcherIndex
  extends FileBasedIndexExtension<String, Collection<PhpParameterDefaultValueMatcher>> {
  @NonNls private static final ID<String, Collection<PhpParameterDefaultValueMatcher>> KEY =
    ID.create("php.file.constants.default.value.matchers");

  /**
   * Writes each collection through the single-matcher externalizer and reads it back into a new
   * HashSet; changing it alters the stored format of both this index and the field index.
   */
  public static final PhpCollectionExternalizer<PhpParameterDefaultValueMatcher> MATCHER_SET_EXTERNALIZER =
    new PhpCollectionExternalizer<>(PhpParametersDefaultValueMatchersIndex.MATCHER_EXTERNALIZER, HashSet::new);

  @Override
  public @NotNull ID<String, Collection<PhpParameterDefaultValueMatcher>> getName() {
    return KEY;
  }

  @Override
  public @NotNull DataIndexer<String, Collection<PhpParameterDefaultValueMatcher>, FileContent> getIndexer() {
    return inputData -> {
      PsiFile psiFile = inputData.getPsiFile();
      // Files that pass the input filter but are not a PhpFile contribute nothing.
      if (!(psiFile instanceof PhpFile)) return Collections.emptyMap();

      Map<String, Collection<PhpParameterDefaultValueMatcher>> map = new HashMap<>();
      // Only top-level definitions are visited, so constants declared inside classes are not
      // indexed here; entries that are not a Constant are skipped by the cast below.
      for (PsiElement element : ((PhpFile)psiFile).getTopLevelDefs().values()) {
        Constant constant = ObjectUtils.tryCast(element, Constant.class);
        if (constant != null) {
          final PhpParameterDefaultValueMatcher matcher = PhpParametersDefaultValueMatchersIndex.createDefaultValueMatcher(constant.getValue());
          // A constant whose value gives no matcher leaves no key, so a later lookup for it
          // returns an empty set.
          if (matcher != null) {
            // Constants that share an FQN within one file accumulate in one set.
            map.computeIfAbsent(constant.getFQN(), c -> new HashSet<>()).add(matcher);
          }
        }
      }

      return map;
    };
  }

  @Override
  public @NotNull KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public @NotNull DataExternalizer<Collection<PhpParameterDefaultValueMatcher>> getValueExternalizer() {
    return MATCHER_SET_EXTERNALIZER;
  }

  @Override
  public int getVersion() {
    return 1;
  }

  @Override
  public @NotNull FileBasedIndex.InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  /**
   * A null constant returns an empty list; otherwise matchers from all project files are merged
   * into one set.
   */
  public static @NotNull Collection<PhpParameterDefaultValueMatcher> getDefaultValueMatchers(@Nullable Constant constant) {
    return PhpFieldsDefaultValueMatcherIndex.getDefaultValueMatchers(KEY, constant);
  }
}
