package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.psi.resolve.types.PhpMetaTypeMappingsTable;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

/**
 * A source of type mapping tables (function or method signature to the types its arguments map to).
 */
public interface PhpMetaTableProvider {
  /**
   * Returns one table per signature and never null. The map is empty when nothing is declared.
   */
  @NotNull Map<String, PhpMetaTypeMappingsTable> getTable(@NotNull Project project);
}
