/*
 * Looks up an optional HIGH or LOW priority and optional usage statistics for a PHP named element;
 * either result may be null.
 */
package com.jetbrains.php.config;

import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpExtensionStatisticsManager {

  enum Priority {HIGH, LOW}

  @Nullable Priority getPriority(@NotNull PhpNamedElement element);

  @Nullable PhpExtensionUsageStatistics getUsageStatistics(@NotNull PhpNamedElement element);
}
