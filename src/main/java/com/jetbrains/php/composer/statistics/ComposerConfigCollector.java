/*
 * Builds per-project usage metrics that describe the Composer setup. They cover whether and where
 * a composer.json exists, the library and settings sync options, every required package with each
 * of its version constraints, each repository type, and which execution kind runs Composer.
 * getMetrics drives the rest: the JSON status and executor metrics are added on every call, while
 * sync and config metrics are added only when the project has a non-blank configured path. The
 * configured file is read through the virtual file system and parsed into a Gson tree, and an
 * unreadable or malformed file yields no config metrics.
 */
package com.jetbrains.php.composer.statistics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.BooleanEventField;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.internal.statistic.eventLog.events.EventId2;
import com.intellij.internal.statistic.eventLog.events.EventPair;
import com.intellij.internal.statistic.eventLog.events.StringEventField;
import com.intellij.internal.statistic.eventLog.events.VarargEventId;
import com.intellij.internal.statistic.eventLog.validator.rules.impl.LocalFileCustomValidationRule;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.composer.ComposerConfigUtils;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.composer.execution.executable.ExecutableComposerExecution;
import com.jetbrains.php.composer.execution.phar.PharComposerExecution;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerConfigCollector extends ProjectUsagesCollector {
  private static final EventLogGroup GROUP = new EventLogGroup("php.composer.config", 5);

  /**
   * The state is one of the four strings returned by getComposerJsonStatus.
   */
  private static final EventId1<String> JSON = GROUP.registerEvent("json",
                                                                  EventFields.String("state", List.of(
                                                                    "configured", "foundInBaseDir", "foundOutOfBaseDir", "none")));

  private static final EventId2<Boolean, ComposerDataService.SynchronizationState> SYNC =
    GROUP.registerEvent("sync", EventFields.Boolean("libs"), EventFields.Enum("settings", ComposerDataService.SynchronizationState.class));

  private static final StringEventField NAME =
    EventFields.StringValidatedByCustomRule("name", "composer_package");
  private static final BooleanEventField DEV = EventFields.Boolean("dev");

  /**
   * Allows any, master, branch or undefined, or a string matching the version regexp; undefined is
   * the value parseVersions substitutes when nothing parses.
   */
  private static final StringEventField VERSION = new StringEventField("version") {
    @Override
    public @NotNull List<@NotNull String> getValidationRule() {
      return List.of("{enum:any|master|branch|undefined}", "{regexp#version}");
    }
  };
  /**
   * Holds the toString of a version's constraint, limited to these symbols.
   */
  private static final StringEventField CONSTRAINT =
    EventFields.String("constraint", List.of(">", ">=", "-", "~", "^", "="));

  /**
   * One package event is made per parsed version of each package, so a requirement that parses
   * into two versions yields two events sharing the same name and dev values.
   */
  private static final VarargEventId PACKAGE = GROUP.registerVarargEvent("package", NAME, DEV, VERSION, CONSTRAINT);

  private static final StringEventField REPOSITORY_TYPE =
    EventFields.String("repository_type",
                       List.of("composer", "vcs", "git", "svn", "fossil", "hg", "pear", "package", "artifact", "path"));

  private static final VarargEventId REPOSITORY = GROUP.registerVarargEvent("repository", REPOSITORY_TYPE);


  /**
   * The last value is the simple name of the remote execution class that getExecutorMetric
   * recognizes by its full name.
   */
  private static final StringEventField TYPE = EventFields.String("type", List.of("unknown", "ExecutableComposerExecution",
                                                                                 "PharComposerExecution",
                                                                                 "ComposerRemoteInterpreterExecution"));

  private static final BooleanEventField CONFIGURED = EventFields.Boolean("configured");
  private static final BooleanEventField DEFAULT = EventFields.Boolean("default");
  private static final StringEventField INTERPRETER_TYPE =
    EventFields.String("interpreterType", List.of("third.party", "unconfigured", "lost", "corrupted", "local", "vagrant", "docker",
                                                  "docker-compose", "ssh-credentials", "web-deployment"));
  private static final VarargEventId EXECUTOR = GROUP.registerVarargEvent("executor", TYPE, CONFIGURED, DEFAULT, INTERPRETER_TYPE);

  @NotNull
  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }

  @NotNull
  @Override
  public Set<MetricEvent> getMetrics(@NotNull Project project) {
    Set<MetricEvent> result = new HashSet<>();

    result.add(JSON.metric(getComposerJsonStatus(project)));

    // A null, empty or whitespace-only path skips both the sync and the config metrics.
    String path = getPathToConfig(project);
    if (!StringUtil.isEmptyOrSpaces(path)) {
      result.add(getSyncMetrics(project));
      Set<MetricEvent> metricEvents = getConfigMetrics(path);
      result.addAll(metricEvents);
    }

    result.add(getExecutorMetric(project));
    return result;
  }

  @NotNull
  Set<MetricEvent> getConfigMetrics(@Nullable String configPath) {
    JsonElement tree = loadConfig(configPath);
    if (tree instanceof JsonObject) {
      JsonObject config = tree.getAsJsonObject();
      Set<MetricEvent> result = new HashSet<>();

      // Entries under require are reported with dev false and those under require-dev with dev
      // true. A missing key gives null, which addPackages ignores.
      addPackages(result, config.get("require"), false);
      addPackages(result, config.get("require-dev"), true);
      addRepositories(result, config.get("repositories"));
      return result;
    }
    return Collections.emptySet();
  }

  private static void addRepositories(@NotNull Set<MetricEvent> result, @Nullable JsonElement repositories) {
    // A missing key or any non-array value adds nothing.
    if (!(repositories instanceof JsonArray)) {
      return;
    }

    for (JsonElement repository : (JsonArray)repositories) {
      if (repository instanceof JsonObject repositoryObject) {
        JsonElement type = repositoryObject.get("type");
        // Repository entries without a type key are skipped.
        if (type != null) {
          result.add(REPOSITORY.metric(REPOSITORY_TYPE.with(type.getAsString())));
        }
      }
    }
  }

  private static void addPackages(@NotNull Set<MetricEvent> result,
                                  @Nullable JsonElement require,
                                  boolean isDev) {
    if (require instanceof JsonObject) {
      Set<Map.Entry<String, JsonElement>> entries = ((JsonObject)require).entrySet();
      for (Map.Entry<String, JsonElement> entry : entries) {
        List<EventPair<?>> data = new ArrayList<>();
        data.add(NAME.with(entry.getKey()));
        data.add(DEV.with(isDev));
        List<ComposerPackageVersion> versions = parseVersions(entry.getValue());
        for (ComposerPackageVersion version : versions) {
          // Each version gets its own copy of the name and dev pairs, so the events don't share
          // one list.
          List<EventPair<?>> newData = new ArrayList<>(data);
          newData.add(VERSION.with(version.getVersion()));
          newData.add(CONSTRAINT.with(version.getConstraint().toString()));
          result.add(ComposerConfigCollector.PACKAGE.metric(newData));
        }
      }
    }
  }

  @NotNull
  private static List<ComposerPackageVersion> parseVersions(@NotNull JsonElement value) {
    // Only string values are parsed. A non-string value such as an object, or a string from which
    // no version parses, becomes the single pair undefined and EQUAL, so each package yields at
    // least one event.
    List<ComposerPackageVersion> versions = value instanceof JsonPrimitive ?
                                            ComposerPackageVersionParser.parseAllVersions(value.getAsString()) :
                                            ContainerUtil.emptyList();
    if (versions.isEmpty()) {
      return new SmartList<>(
        new ComposerPackageVersion("undefined", ComposerPackageVersion.PackageVersionConstraint.EQUAL));
    }
    else {
      return versions;
    }
  }

  @Nullable
  protected JsonElement loadConfig(@Nullable String path) {
    // A null or empty path returns null without touching the file system.
    if (StringUtil.isNotEmpty(path)) {
      try {
        // The plain path is converted to a VFS URL, and a file the VFS doesn't know gives null.
        VirtualFile json = VirtualFileManager.getInstance().findFileByUrl(VfsUtilCore.pathToUrl(path));
        return json != null ? ComposerConfigUtils.parseJson(json) : null;
      }
      catch (IOException | JsonParseException e) {
        return null;
      }
    }
    return null;
  }

  protected @Nullable String getPathToConfig(@NotNull Project project) {
    return ComposerDataService.getInstance(project).getConfigPath();
  }

  @NotNull
  private String getComposerJsonStatus(@NotNull Project project) {
    String path = getPathToConfig(project);
    if (!StringUtil.isEmptyOrSpaces(path)) {
      return "configured";
    }

    VirtualFile baseDir = project.getBaseDir();
    if (baseDir != null && baseDir.findChild("composer.json") != null) {
      return "foundInBaseDir";
    }

    // The index lookup runs inside a read action, which index access requires.
    Collection<VirtualFile> files = ReadAction.compute(
      () -> FilenameIndex.getVirtualFilesByName("composer.json", GlobalSearchScope.allScope(project)));
    return files == null || files.isEmpty() ? "none" : "foundOutOfBaseDir";
  }

  @NotNull
  private static MetricEvent getSyncMetrics(@NotNull Project project) {
    ComposerDataService dataService = ComposerDataService.getInstance(project);
    // Records whether library updating is on together with the current settings synchronization
    // state.
    return SYNC.metric(dataService.isUpdateLibrary(), dataService.getSynchronizationState());
  }

  @NotNull
  private static MetricEvent getExecutorMetric(@NotNull Project project) {
    List<EventPair<?>> data = new ArrayList<>();
    ComposerDataService dataService = ComposerDataService.getInstance(project);
    ComposerExecution execution = dataService.getComposerExecution();
    String executionClassName = execution.getClass().getName();
    // Full details are reported only when the execution implements the stat provider and its class
    // name is exactly one of the three known names. Anything else, including a subclass of a known
    // class, is reported as unknown with no other fields. Matching the remote class by its name
    // string needs no compile-time reference to it.
    if (!(execution instanceof ComposerExecutorStatProvider) ||
        (!ExecutableComposerExecution.class.getName().equals(executionClassName) &&
         !PharComposerExecution.class.getName().equals(executionClassName) &&
         !"com.jetbrains.php.remote.composer.ComposerRemoteInterpreterExecution".equals(executionClassName))) {
      data.add(TYPE.with("unknown"));
    }
    else {
      ComposerExecutorStatProvider composerExecutionStatProvider = (ComposerExecutorStatProvider)execution;
      // For an accepted class, the simple name is one of the TYPE values, for example
      // PharComposerExecution.
      data.add(TYPE.with(composerExecutionStatProvider.getClass().getSimpleName()));
      data.add(CONFIGURED.with(composerExecutionStatProvider.isConfigured()));
      data.add(DEFAULT.with(composerExecutionStatProvider.isDefault()));
      String remoteInterpreterType = composerExecutionStatProvider.getRemoteInterpreterType(project);
      // interpreterType is added only when the provider returns a value, and the interface's
      // default returns null.
      if (remoteInterpreterType != null) {
        data.add(INTERPRETER_TYPE.with(remoteInterpreterType));
      }
    }
    return EXECUTOR.metric(data);
  }

  /**
   * Checks package names against the list in composer_packages.txt, loaded relative to
   * ComposerConfigCollector. Its id, composer_package, is the rule named by the NAME field.
   */
  public static class ComposerPackageWhitelistRule extends LocalFileCustomValidationRule {
    protected ComposerPackageWhitelistRule() {
      super("composer_package", ComposerConfigCollector.class, "composer_packages.txt");
    }
  }
}
