package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.ID;
import com.jetbrains.php.lang.psi.resolve.types.PhpMetaTypeMappingsTable;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a type mapping table out of a file-based index whose values are tables: the tables of one signature
 * from all files are merged.
 */
public final class PhpMetaTableProviderImpl {
  /**
   * Holds only static helpers and is never instantiated.
   */
  private PhpMetaTableProviderImpl() {
  }

  public static @NotNull Map<String, PhpMetaTypeMappingsTable> getMetaTable(@NotNull Project project,
                                                                           @NotNull ID<String, PhpMetaTypeMappingsTable> indexId) {
    Map<String, PhpMetaTypeMappingsTable> result = new HashMap<>();
    FileBasedIndex index = FileBasedIndex.getInstance();
    GlobalSearchScope scope = GlobalSearchScope.allScope(project);
    // Keys come from the project, and values are read with allScope so that library files count
    // too.
    for (String signature : index.getAllKeys(indexId, project)) {
      PhpMetaTypeMappingsTable merged = new PhpMetaTypeMappingsTable();
      for (PhpMetaTypeMappingsTable table : index.getValues(indexId, signature, scope)) {
        merged.putAll(table);
      }
      // A signature whose tables are all empty is left out, so callers never receive an empty
      // table.
      if (!merged.isEmpty()) result.put(signature, merged);
    }
    return result;
  }
}
