/*
 * Reports which PHP test frameworks are configured, as usage-statistics metric events in the
 * "php.test.framework" log group. Two nested collectors, one per project and one for the whole
 * IDE, share a single helper instance; the project collector passes its project and the IDE one
 * passes null. collectUsages keeps only configurations whose level matches that argument and turns
 * each into a "configured.test.framework" event carrying framework name, major.minor version,
 * level and, for PHPUnit, the config load method.
 */
package com.jetbrains.php.testFramework.statistics;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EnumEventField;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventPair;
import com.intellij.internal.statistic.eventLog.events.StringEventField;
import com.intellij.internal.statistic.eventLog.events.VarargEventId;
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.phpunit.PhpUnitSettings;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;
import com.jetbrains.php.testFramework.PhpTestFrameworkSettingsManager;
import com.jetbrains.php.testFramework.PhpTestFrameworkVersionCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTestFrameworkCollectorHelper {

  private static final EventLogGroup GROUP = new EventLogGroup("php.test.framework", 3);

  /**
   * Allowed values for the framework name; toReportedData fills it with the lowercased display
   * name of the framework type.
   */
  private static final StringEventField FRAMEWORK = EventFields.String("framework", List.of("phpunit", "behat", "codeception", "phpspec"));
  private static final StringEventField LEVEL = EventFields.String("level", List.of("ide", "project"));
  private static final EnumEventField<PhpUnitSettings.LoadMethod> CONFIG_TYPE = EventFields.Enum("config_type", PhpUnitSettings.LoadMethod.class);

  /**
   * CONFIG_TYPE is optional per event and is added only for PHPUnit settings.
   */
  private static final VarargEventId CONFIGURED_TEST_FRAMEWORK = GROUP.registerVarargEvent(
    "configured.test.framework",
    FRAMEWORK, EventFields.Version, LEVEL, CONFIG_TYPE
  );

  /**
   * Shared instance both nested collectors delegate to; it holds no state of its own.
   */
  private static final PhpTestFrameworkCollectorHelper ourCollector = new PhpTestFrameworkCollectorHelper();

  public @NotNull Set<MetricEvent> collectUsages(@Nullable Project project) {
    PhpTestFrameworkSettingsManager manager = PhpTestFrameworkSettingsManager.getInstance(project);
    // A null project selects IDE-level configurations and a non-null one project-level ones, so
    // each collector reports only its own level.
    boolean isProjectLevel = project != null;
    if (manager != null) {
      Set<MetricEvent> frameworks = manager.getAllConfigurations()
        .stream()
        .filter(it -> it.isProjectLevel() == isProjectLevel)
        .map(it -> toReportedData(project, it))
        .filter(Objects::nonNull)
        .collect(Collectors.toSet());
      // A missing manager and an empty result both end in the same empty set.
      if (!frameworks.isEmpty()) {
        return frameworks;
      }
    }
    return Collections.emptySet();
  }


  protected @Nullable MetricEvent toReportedData(@Nullable Project project, @NotNull PhpTestFrameworkConfiguration config) {
    String name = StringUtil.toLowerCase(config.getFrameworkType().getDisplayName());
    Version version = PhpTestFrameworkVersionCache.getCachedVersion(project, config);
    List<EventPair<?>> data = new ArrayList<>();
    data.add(FRAMEWORK.with(name));

    // For example a cached version 9.5.10 is reported as "9.5"; with nothing cached the value is
    // "unknown".
    data.add(EventFields.Version.with(version != null ? version.major + "." + version.minor : "unknown"));
    // Level comes from the project argument, not from the config, which agrees with
    // config.isProjectLevel() after the filter in collectUsages.
    data.add(LEVEL.with(project == null ? "ide" : "project"));
    // Only PHPUnit settings carry a load method.
    if (config instanceof PhpUnitSettings) {
      data.add(CONFIG_TYPE.with(((PhpUnitSettings)config).getLoadMethod()));
    }
    return CONFIGURED_TEST_FRAMEWORK.metric(data);
  }

  public static class ProjectUsageCollector extends ProjectUsagesCollector {
    @Override
    public @NotNull Set<MetricEvent> getMetrics(@NotNull Project project) {
      return ourCollector.collectUsages(project);
    }

    @Override
    public EventLogGroup getGroup() {
      // Both collectors return the same group, so their events share one group id and version.
      return GROUP;
    }
  }

  public static class ApplicationUsageCollector extends ApplicationUsagesCollector {
    @Override
    public @NotNull Set<MetricEvent> getMetrics() {
      return ourCollector.collectUsages(null);
    }

    @Override
    public EventLogGroup getGroup() {
      return GROUP;
    }
  }
}
