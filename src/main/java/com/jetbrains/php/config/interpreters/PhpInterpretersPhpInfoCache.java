/*
 * Cache of phpinfo results keyed by interpreter name. Entries are read and written directly, with
 * null allowed as a value, or refreshed for a project through the updateAnGet methods, one of
 * which also returns non-persisted info. clear empties it.
 */
package com.jetbrains.php.config.interpreters;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.config.phpInfo.PhpNonPersistedInfo;

import java.util.Map;

import javax.swing.JComponent;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpInterpretersPhpInfoCache {
  @NotNull
  Map<String, PhpInfo> getPhpInfoCache();

  void setPhpInfo(@NotNull String name, @Nullable PhpInfo phpInfo);

  @Nullable
  PhpInfo getPhpInfo(@Nullable String name);

  @Nullable
  PhpInfo updateAnGet(@NotNull Project project, @Nullable String name, @Nullable JComponent component);

  @Nullable
  Pair<PhpInfo, PhpNonPersistedInfo> updateAnGetWholeInfo(@NotNull Project project, @Nullable String name, @Nullable JComponent component);

  void clear();
}
