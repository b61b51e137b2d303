package com.jetbrains.php.codeception;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.MapAnnotation;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Codeception configurations of a project, as read from its codeception.yml files: each
 * one's tests directory with the namespace of its tests and of its suites.
 */
@com.intellij.openapi.components.State(name = "Codeception", storages = @Storage("codeception.xml"))
public final class CodeceptionSettingsManager implements PersistentStateComponent<CodeceptionSettingsManager.State> {
  private final @NotNull Project myProject;
  /**
   * Replaced as a whole by loadState and filled by updateConfigurations.
   */
  private @NotNull State myState = new State();

  public CodeceptionSettingsManager(@NotNull Project project) {
    myProject = project;
  }

  public static CodeceptionSettingsManager getInstance(@NotNull Project project) {
    return project.getService(CodeceptionSettingsManager.class);
  }

  /**
   * The stored configurations; empty while none were read.
   */
  public @NotNull List<Configuration> getConfigurations() {
    return myState.getConfigurations();
  }

  public void updateConfigurations(@NotNull Collection<Configuration> configurations) {
    // The configurations are copied into a new list, so later changes to the caller's collection
    // do not reach the stored state.
    myState.setConfigurations(new ArrayList<>(configurations));
  }

  /**
   * The configuration Codeception uses without a codeception.yml: tests in the project's "tests"
   * directory, in the global namespace.
   */
  public @NotNull List<Configuration> getDefaultConfigurations() {
    // A project without a base path gives "", and concatPaths("", "tests") is "/tests".
    return ContainerUtil.newArrayList(new Configuration(Configuration.concatPaths(StringUtil.notNullize(myProject.getBasePath()), "tests")));
  }

  public boolean hasMatchedConfigurations(@NotNull String path) {
    return getMatchedConfiguration(path) != null;
  }

  /**
   * The configuration (stored, else default) whose tests directory holds the path.
   */
  public @Nullable Configuration getMatchedConfiguration(@NotNull String path) {
    // Stored configurations replace the default entirely; the default is used only while none are
    // stored.
    final List<Configuration> configurations = !getConfigurations().isEmpty() ? getConfigurations() : getDefaultConfigurations();
    // The first match in list order wins. isAncestor is not strict here, so the tests directory
    // itself matches too.
    return ContainerUtil.find(configurations, configuration -> FileUtil.isAncestor(configuration.getPath(), path, false));
  }

  @Override
  public @NotNull State getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    // The loaded state replaces the current one; nothing is merged.
    myState = state;
  }

  public static class State {
    private List<Configuration> myConfigurations = new ArrayList<>();

    @XCollection(propertyElementName = "configurations")
    public @NotNull List<Configuration> getConfigurations() {
      return myConfigurations;
    }

    public void setConfigurations(@NotNull List<Configuration> configurations) {
      myConfigurations = configurations;
    }
  }

  /**
   * One codeception.yml: its tests directory, the namespace of its tests and the namespaces set
   * by its suite files (by suite, e.g. "unit").
   */
  @Tag("configuration")
  public static class Configuration {
    private String myPath;
    private String myNamespace;
    /**
     * Insertion order is kept, so suites are written in the order they were set.
     */
    private Map<String, String> mySuiteNamespaces = new LinkedHashMap<>();

    public Configuration() {
      // XML deserialization needs a constructor without arguments.
      this("");
    }

    public Configuration(@NotNull String path) {
      // Paths are kept with '/' separators, so they compare the same as the paths passed to
      // getMatchedConfiguration.
      myPath = FileUtil.toSystemIndependentName(path);
    }

    /**
     * The second path inside the first one, unless it is absolute; "." parts at its start are
     * dropped, e.g. ("/p", "./tests") gives "/p/tests".
     */
    public static @NotNull String concatPaths(@NotNull String first, @NotNull String second) {
      String relative = FileUtil.toSystemIndependentName(second.trim());
      if (FileUtil.isAbsolute(relative)) return relative;
      while (relative.startsWith("./")) relative = relative.substring(2);
      // A bare "." refers to the base itself, e.g. ("/p", ".") gives "/p".
      if (relative.equals(".")) relative = "";
      // A trailing slash on the base is removed, so ("/p/", "tests") gives "/p/tests" rather than
      // "/p//tests".
      final String base = StringUtil.trimEnd(FileUtil.toSystemIndependentName(first), "/");
      return relative.isEmpty() ? base : base + "/" + relative;
    }

    @Attribute("path")
    public @NotNull String getPath() {
      return myPath;
    }

    public void setPath(@NotNull String path) {
      myPath = FileUtil.toSystemIndependentName(path);
    }

    @Attribute("namespace")
    public @Nullable String getNamespace() {
      return myNamespace;
    }

    public void setNamespace(@Nullable String namespace) {
      myNamespace = namespace;
    }

    public @Nullable String getSuiteNamespace(@NotNull String suite) {
      return mySuiteNamespaces.get(suite);
    }

    public void setSuiteNamespace(@NotNull String suite, @Nullable String namespace) {
      mySuiteNamespaces.put(suite, namespace);
    }

    @MapAnnotation(entryTagName = "suite", keyAttributeName = "name", valueAttributeName = "namespace")
    public @NotNull Map<String, String> getSuiteNamespaces() {
      return mySuiteNamespaces;
    }

    public void setSuiteNamespaces(@NotNull Map<String, String> suiteNamespaces) {
      // The map is copied into a LinkedHashMap, which keeps the given order and detaches the
      // stored map from the caller's.
      mySuiteNamespaces = new LinkedHashMap<>(suiteNamespaces);
    }
  }
}
