/*
 * Base for file-based indexes that store one value per PHP file under the single key TRUE, so a
 * lookup over a scope visits every file's value. Subclasses supply collectValues, the indexer
 * wraps its result, and processValues streams the stored values back to a processor. Input filter,
 * content dependency, key descriptor and version are fixed here for subclasses that do not
 * override them.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.BooleanDataDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.psi.PhpFile;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class PhpFlatCollectionIndexBase<V> extends FileBasedIndexExtension<Boolean, V> {

  @Override
  @NotNull
  public FileBasedIndex.InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  @Override
  public int getVersion() {
    // Unless a subclass overrides it, this version applies to every subclass index, so bumping it
    // rebuilds all of them.
    return 5;
  }

  @NotNull
  @Override
  public KeyDescriptor<Boolean> getKeyDescriptor() {
    return BooleanDataDescriptor.INSTANCE;
  }

  @NotNull
  @Override
  public DataIndexer<Boolean, V, FileContent> getIndexer() {
    return new DataIndexer<Boolean, V, FileContent>() {
      @NotNull
      @Override
      public Map<Boolean, V> map(@NotNull FileContent inputData) {
        PsiFile file = inputData.getPsiFile();
        if (file instanceof PhpFile) {
          V value = collectValues((PhpFile) file);
          // Empty collections are not stored under the single key
          if (value instanceof Collection && ((Collection)value).isEmpty()) {
            return Collections.emptyMap();
          }
          Map<Boolean, V> map = new HashMap<>();
          // TRUE is the only key ever written, which is why processValues queries that key alone.
          map.put(Boolean.TRUE, value);
          return map;
        }

        return Collections.emptyMap();
      }
    };
  }

  /**
   * Called once per PHP file during indexing; returning an empty Collection means the file stores
   * nothing.
   */
  protected abstract V collectValues(@NotNull PhpFile file);

  /**
   * Feeds each stored per-file value within the scope to the processor; the null file argument
   * means the lookup is not restricted to a single file.
   */
  public static <V> void processValues(@NotNull ID<? super Boolean, V> indexId, @NotNull FileBasedIndex.ValueProcessor<? super V> processor,
                                 @NotNull GlobalSearchScope scope) {
    FileBasedIndex.getInstance().processValues(indexId, Boolean.TRUE, null, processor, scope);
  }
}
