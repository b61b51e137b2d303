/*
 * Counts a project's PHP include-path entries and reports them as usage statistics: the total,
 * absolute and relative entries, and the entries outside the Composer vendor directory. getMetrics
 * reads the include path from the project's include-path manager and sorts each entry in one pass.
 * It then emits one counter event for each tally that is not zero. A default project, or a null
 * manager, yields an empty set.
 */
package com.jetbrains.php.statistics;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.beans.MetricEventUtilKt;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.VarargEventId;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.composer.lib.ComposerLibraryManager;
import com.jetbrains.php.config.library.PhpIncludePathManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpIncludePathUsagesCollector extends ProjectUsagesCollector {
  /**
   * Version 3 of this group; the four counter events below are all registered on it.
   */
  private static final EventLogGroup GROUP = new EventLogGroup("php.include.path.custom", 3);
  private static final VarargEventId NON_COMPOSER = GROUP.registerVarargEvent("non.composer", EventFields.Count);
  private static final VarargEventId ABSOLUTE = GROUP.registerVarargEvent("absolute", EventFields.Count);
  private static final VarargEventId RELATIVE = GROUP.registerVarargEvent("relative", EventFields.Count);
  private static final VarargEventId ALL = GROUP.registerVarargEvent("all", EventFields.Count);

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }

  @Override
  public @NotNull
  Set<MetricEvent> getMetrics(@NotNull Project project) {
    if (!project.isDefault()) {
      final PhpIncludePathManager includePathManager = PhpIncludePathManager.getInstance(project);
      if (includePathManager != null) {
        final List<String> includePath = includePathManager.getIncludePath();

        int all = 0;
        int nonComposer = 0;
        int abs = 0;

        if (!includePath.isEmpty()) {
          // The vendor directory is only looked up when there is at least one entry to classify.
          final VirtualFile vendorDir = ComposerLibraryManager.getInstance(project).refreshVendorDir(false, null);
          final String vendor = vendorDir == null ? null : vendorDir.getPath();

          for (String path : includePath) {
            all++;
            if (FileUtil.isAbsolute(path)) {
              abs++;

              // With the strict flag, a path equal to the vendor directory itself is not treated
              // as inside it. With no vendor directory, every absolute entry counts here.
              if (vendor == null || !FileUtil.isAncestor(vendor, path, true)) {
                nonComposer++;
              }
            }
            else {
              // Relative entries are never compared with the vendor path, so each one counts as
              // non-Composer.
              nonComposer++;
            }
          }
        }

        final Set<MetricEvent> result = new HashSet<>();

        // Zero tallies are skipped, so an empty include path also returns an empty set.
        MetricEventUtilKt.addCounterIfNotZero(result, NON_COMPOSER, nonComposer);
        MetricEventUtilKt.addCounterIfNotZero(result, ABSOLUTE, abs);
        // For example, 5 entries with 2 absolute report 3 relative.
        MetricEventUtilKt.addCounterIfNotZero(result, RELATIVE, all - abs);
        MetricEventUtilKt.addCounterIfNotZero(result, ALL, all);

        return result;
      }
    }

    return Collections.emptySet();
  }
}
