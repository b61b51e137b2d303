/*
 * Gathers candidate reference offsets for a method search by scanning every value of a flat index
 * within the search scope, then mapping each file to its offset list. Subclasses choose the index
 * only through getReferenceOffsetIndexKey.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.ID;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFlatCollectionIndexBase;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/*
 * Collects method reference offsets per file from a PhpFlatCollectionIndexBase index.
 */
public abstract class PhpMethodReferenceAtOffsetFromFlatIndexSearcher extends PhpMethodReferenceAtOffsetSearcher {
  @Override
  protected @NotNull Map<VirtualFile, IntList> getMethodReferenceOffsetCandidates(@NotNull GlobalSearchScope scope) {
    // If the index reports the same file twice, the later put replaces the earlier offset list.
    Map<VirtualFile, IntList> fileOffsets = new HashMap<>();
    PhpFlatCollectionIndexBase.processValues(getReferenceOffsetIndexKey(), (file, value) -> {
      // Lets a cancelled search abort partway through a large index by throwing.
      ProgressManager.checkCanceled();
      fileOffsets.put(file, value);
      // Returning true keeps the scan going over every file in scope.
      return true;
    }, scope);

    return fileOffsets;
  }

  /**
   * The index maps a Boolean key to the integer offsets recorded in each file.
   */
  protected abstract @NotNull ID<Boolean, IntList> getReferenceOffsetIndexKey();
}
