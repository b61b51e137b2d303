// Stand-in for com.intellij.openapi.roots.ui.configuration.FacetsProvider: the facets of modules (this host has none).
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.Collections;

public interface FacetsProvider {
  FacetsProvider EMPTY = module -> Collections.emptyList();

  @NotNull Collection<?> getAllFacets(@NotNull Module module);
}
