/*
 * Supplies the generics meta table, a map from keys to type mapping tables built from
 * PhpGenericsTemplateIndex. The map is cached per project and rebuilt only after that index's
 * modification stamp changes.
 */
package com.jetbrains.php.lang.psi.resolve.types.generics;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.php.lang.psi.resolve.types.PhpMetaTypeMappingsTable;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpMetaTableProvider;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpMetaTableProviderImpl;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PhpGenericMetaTableProvider implements PhpMetaTableProvider {
  @NotNull
  @Override
  public Map<String, PhpMetaTypeMappingsTable> getTable(@NotNull Project project) {
    // The cache is keyed on the project, and its dependency is the tracker below, so a stale table
    // is recomputed on the next call after the index changes.
    Map<String, PhpMetaTypeMappingsTable> cachedValue = CachedValuesManager.getManager(project).getCachedValue(
      project, () -> CachedValueProvider.Result
        .create(PhpMetaTableProviderImpl.getMetaTable(project, PhpGenericsTemplateIndex.KEY), getModificationTracker(project))
    );
    return cachedValue;
  }

  @NotNull
  private static ModificationTracker getModificationTracker(@NotNull Project project) {
    // The stamp is read on each check, so any change to the template index invalidates the cached
    // table.
    ModificationTracker tracker =
      () -> FileBasedIndex.getInstance().getIndexModificationStamp(PhpGenericsTemplateIndex.KEY, project);
    return tracker;
  }
}
