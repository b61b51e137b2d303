/*
 * File-based index whose keys are the fully qualified names of classes that carry a root
 * attribute, with no value stored per key. The indexer comes from
 * PhpClassFqnIndex.getClassDataIndex, using the class FQN as key and hasRootAttribute as the
 * filter. Only files accepted by the shared PHP input filter are indexed, and entries are read
 * from file content.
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
import com.jetbrains.php.lang.inspections.attributes.PhpClassCantBeUsedAsAttributeInspection;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PhpAttributesFQNsIndex extends FileBasedIndexExtension<String, Void> {
  @NonNls
  public static final ID<String, Void> KEY = ID.create("php.class.attributes.name");

  @NotNull
  @Override
  public DataIndexer<String, Void, FileContent> getIndexer() {
    return PhpClassFqnIndex.getClassDataIndex(PhpNamedElement::getFQN, PhpAttributesFQNsIndex::hasRootAttribute);
  }

  /**
   * At most one element is taken from rootAttributes, so the answer is true as soon as any root
   * attribute exists.
   */
  public static boolean hasRootAttribute(@NotNull PhpClass aClass) {
    return PhpClassCantBeUsedAsAttributeInspection.rootAttributes(aClass).limit(1).count() > 0;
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
    // Raising this number makes the platform discard stored data and rebuild the index.
    return 1;
  }

  @NotNull
  public ID<String, Void> getName() {
    return KEY;
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    // Keys are stored through the string enumerator descriptor, and the values are void.
    return EnumeratorStringDescriptor.INSTANCE;
  }
}
