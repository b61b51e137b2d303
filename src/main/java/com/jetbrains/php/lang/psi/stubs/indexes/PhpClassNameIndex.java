/*
 * Maps the short name of each class-like declaration in a PHP file to no value, so a lookup can
 * only tell which files hold a name. The indexer comes from PhpClassFqnIndex.getClassDataIndex,
 * given the element's getName as the key function and a predicate that accepts every element. Only
 * files passing the shared PHP input filter are indexed.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.intellij.util.io.VoidDataExternalizer;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Indexes Class, Interface, and Trait names
 */
public class PhpClassNameIndex extends FileBasedIndexExtension<String, Void> {

  @NonNls
  public static final ID<String, Void> KEY = ID.create("php.class.name");

  @NotNull
  @Override
  public DataIndexer<String, Void, FileContent> getIndexer() {
    // The lambda returns true for every element, so no declaration is dropped and each one adds
    // its short name as a key.
    return PhpClassFqnIndex.getClassDataIndex(PhpNamedElement::getName, (clazz) -> true);
  }

  @NotNull
  @Override
  public DataExternalizer<Void> getValueExternalizer() {
    // Values are Void, so each entry is the key alone and nothing else is written per key.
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
    // Raising this number makes stored data for this index be rebuilt, which is needed whenever
    // the keys the indexer produces change.
    return 4;
  }
}
