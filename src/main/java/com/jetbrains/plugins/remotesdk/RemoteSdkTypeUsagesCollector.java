/*
 * Gathers usage statistics on configured remote SDKs, counted per connection type. Each registered
 * provider supplies its SDKs and a language, and collectUsages groups those SDKs by credentials
 * type and emits configured.sdk events tagged with language, level, type name and count. The
 * project collector passes its project and gets level project; the application collector passes
 * null and gets level ide. Both report under the same GROUP.
 */
package com.jetbrains.plugins.remotesdk;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventField;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.StringEventField;
import com.intellij.internal.statistic.eventLog.events.VarargEventId;
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.internal.statistic.utils.PluginInfoDetectorKt;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteSdkAdditionalData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RemoteSdkTypeUsagesCollector {
  static final EventLogGroup GROUP = new EventLogGroup("remote.sdk.type", 3);
  /**
   * LEVEL and SDK_TYPE are declared with the listed values as their allowed set.
   */
  private static final StringEventField LEVEL = EventFields.String("level", List.of("ide", "project"));
  private static final StringEventField SDK_TYPE = EventFields.String("sdk_type", 
      List.of("Docker_Compose", "Docker", "Web_Deployment", "Vagrant", "SSH_Credentials", "WSL", "unknown"));
  private static final VarargEventId CONFIGURED_SDK = GROUP.registerVarargEvent("configured.sdk", new EventField[]{EventFields.Language, EventFields.Count, LEVEL, SDK_TYPE});
  /**
   * The provider list is read from this extension point anew in every collectUsages call.
   */
  private static final ExtensionPointName<RemoteSdkUsagesProvider> EP_NAME = new ExtensionPointName<>("com.jetbrains.plugins.remotesdk.usagesProvider");

  @NotNull
  private static Set<MetricEvent> collectUsages(@Nullable Project project) {
    Set usages = new HashSet();
    Iterator providers = EP_NAME.getExtensionList().iterator();

    while(providers.hasNext()) {
      RemoteSdkUsagesProvider provider = (RemoteSdkUsagesProvider)providers.next();
      // Counts SDKs by connection type. A provider returning two SSH SDKs and one Docker SDK
      // yields SSH mapped to 2 and Docker mapped to 1. A provider with no SDKs yields an empty
      // map, so the loop below adds no event for it.
      Map countsByType = (Map)provider.getRemoteSdks(project).stream().map(RemoteSdkAdditionalData::getRemoteConnectionType).collect(Collectors.groupingBy((type) -> {
        return type;
      }, Collectors.counting()));
      ArrayList data = new ArrayList();
      data.add(EventFields.Language.with(provider.getLanguage()));
      // A null project means the application-wide collector is asking, so the level is ide; any
      // real project gives project.
      data.add(LEVEL.with(project == null ? "ide" : "project"));
      Iterator entries = countsByType.entrySet().iterator();

      while(entries.hasNext()) {
        Map.Entry entry = (Map.Entry)entries.next();
        CredentialsType type = (CredentialsType)entry.getKey();
        // types from third-party plugins are not reported by name
        data.add(SDK_TYPE.with(PluginInfoDetectorKt.getPluginInfo(type.getClass()).isDevelopedByJetBrains() ? type.getName() : "third.party"));
        // clamp the count to the int range
        int count = (Long)entry.getValue() > 2147483647L ? Integer.MAX_VALUE : ((Long)entry.getValue()).intValue();
        data.add(EventFields.Count.with(count));
        usages.add(CONFIGURED_SDK.metric(data));
      }
    }

    return usages;
  }

  /**
   * Runs collectUsages for one open project, so its events carry level project.
   */
  static final class ProjectCollector extends ProjectUsagesCollector {
    public EventLogGroup getGroup() {
      return RemoteSdkTypeUsagesCollector.GROUP;
    }

    @NotNull
    public Set<MetricEvent> getMetrics(@NotNull Project project) {
      return RemoteSdkTypeUsagesCollector.collectUsages(project);
    }
  }

  /**
   * Reports IDE-wide SDKs by passing a null project, which makes every event carry level ide.
   */
  static final class AppCollector extends ApplicationUsagesCollector {
    public EventLogGroup getGroup() {
      return RemoteSdkTypeUsagesCollector.GROUP;
    }

    @NotNull
    public Set<MetricEvent> getMetrics() {
      return RemoteSdkTypeUsagesCollector.collectUsages((Project)null);
    }
  }
}
