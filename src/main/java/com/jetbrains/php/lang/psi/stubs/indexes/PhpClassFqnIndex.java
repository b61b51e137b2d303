/*
 * Builds a file-based index whose keys are strings taken from the classes in PHP files and whose
 * values are empty, so it records only which names occur in which file. The default indexer keys
 * classes by FQN and skips traits and interfaces. getClassDataIndex is a public factory, so
 * another index can supply a different key extractor and filter and reuse the same walk over
 * PhpPsiUtil.findClasses. The version stays fixed at 0.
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
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class PhpClassFqnIndex extends FileBasedIndexExtension<String, Void> {
  @NonNls
  public static final ID<String, Void> KEY = ID.create("php.class.fqn");

  @Override
  @NotNull
  public DataIndexer<String, Void, FileContent> getIndexer() {
    // Keys are class FQNs; the predicate drops traits and interfaces before any key is extracted.
    return getClassDataIndex(PhpNamedElement::getFQN, aClass -> !aClass.isTrait() && !aClass.isInterface());
  }

  public static DataIndexer<String, Void, FileContent> getClassDataIndex(@NotNull Function<? super PhpClass, String> classDataSupplier,
                                                                        @NotNull Predicate<? super PhpClass> predicate) {
    return new DataIndexer<String, Void, FileContent>() {
      @Override
      @NotNull
      public Map<String, Void> map(@NotNull FileContent inputData) {
        // Values are null because the value type is Void; only the key set carries data.
        Map<String, Void> map = new HashMap<String, Void>();
        PsiFile file = inputData.getPsiFile();
        if (file instanceof PhpFile) {
          // Empty strings from the extractor are dropped so no blank key is stored, and two
          // classes yielding the same string give a single key.
          PhpPsiUtil.findClasses((PhpFile)file, predicate::test)
            .stream()
            .map(classDataSupplier)
            .filter(data -> !data.isEmpty())
            .forEach(data -> map.put(data, null));
        }
        // Empty for a non-PHP PSI file or when no class passes the predicate.
        return map;
      }
    };
  }

  @NotNull
  @Override
  public DataExternalizer<Void> getValueExternalizer() {
    // Writes nothing per value, matching the null values the indexer stores.
    return VoidDataExternalizer.INSTANCE;
  }

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @NotNull
  @Override
  public ID<String, Void> getName() {
    return KEY;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public int getVersion() {
    // Must be raised whenever the indexer's output changes, or data already stored is kept as is.
    return 0;
  }
}
