/*
 * Builds a file-based index that maps each PHP field's fully qualified name to the set of
 * default-value matchers made from its default value, and answers lookups for one field across the
 * whole project. The indexer walks every class in a file, and the static lookup merges the
 * per-file sets stored under that name. The lookup helper is shared with the file-constant index,
 * which passes its own key.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFieldsDefaultValueMatcherIndex
  extends FileBasedIndexExtension<String, Collection<PhpParameterDefaultValueMatcher>> {
  /**
   * Index identity: the indexer writes under this key and getDefaultValueMatcher reads under it,
   * so the two must stay in step.
   */
  @NonNls private static final ID<String, Collection<PhpParameterDefaultValueMatcher>> KEY =
    ID.create("php.fields.default.value.matchers");

  @Override
  public @NotNull ID<String, Collection<PhpParameterDefaultValueMatcher>> getName() {
    return KEY;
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
   * Fields whose default value gives no matcher are dropped by nonNullValues, and repeated FQNs
   * within one file are merged into a single HashSet by grouping.
   */
  @Override
  public @NotNull DataIndexer<String, Collection<PhpParameterDefaultValueMatcher>, FileContent> getIndexer() {
    // Maps each own field FQN of every class in the file to the matchers of its default value
    return inputData -> StreamEx.of(PhpPsiUtil.findAllClasses(inputData.getPsiFile()))
      .flatMap(c -> Arrays.stream(c.getOwnFields()))
      .mapToEntry(PhpNamedElement::getFQN, e -> PhpParametersDefaultValueMatchersIndex.createDefaultValueMatcher(e.getDefaultValue()))
      .nonNullValues()
      .grouping(Collectors.toCollection(HashSet::new));
  }

  @Override
  public @NotNull KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public @NotNull DataExternalizer<Collection<PhpParameterDefaultValueMatcher>> getValueExternalizer() {
    // Values are serialized with the constant index's set externalizer, which uses HashSet::new as
    // its collection factory, so both indexes share one stored format.
    return PhpFileConstantsDefaultValueMatcherIndex.MATCHER_SET_EXTERNALIZER;
  }

  @Override
  public int getVersion() {
    // Must change whenever the indexer output or value format changes, so that stored data is
    // rebuilt.
    return 1;
  }

  public static @NotNull Collection<PhpParameterDefaultValueMatcher> getDefaultValueMatcher(@Nullable Field field) {
    return getDefaultValueMatchers(KEY, field);
  }

  /**
   * Generic lookup by an element's FQN under any index with this value type; a null element gives
   * an empty list without touching the index.
   */
  static @NotNull Collection<PhpParameterDefaultValueMatcher> getDefaultValueMatchers(
    ID<? super String, Collection<PhpParameterDefaultValueMatcher>> key, @Nullable PhpNamedElement element
  ) {
    if (element == null) return Collections.emptyList();
    Project project = element.getProject();
    // Each file that stored the FQN contributes one collection, so a name declared in two files
    // returns two entries here.
    List<Collection<PhpParameterDefaultValueMatcher>> values =
      FileBasedIndex.getInstance().getValues(key, element.getFQN(), GlobalSearchScope.allScope(project));
    // Flattens the per-file collections into one set, so a matcher recorded in several files
    // appears once, and no order is kept.
    return values.stream().flatMap(Collection::stream).collect(Collectors.toSet());
  }
}
