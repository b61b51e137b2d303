/*
 * Keeps the project's PhpSpec settings, saved to phpspec.xml: a list of spec suites, each with a
 * base path, spec path, class prefix and namespace, plus old-style framework configurations read
 * from earlier XML. When no suites are stored, a single fallback suite at the project base path is
 * used. Namespace and path lookups choose a suite from that list. Interpreter and executable
 * settings are passed to the shared test framework settings manager under the PhpSpec framework
 * type. Old-style entries stay in State, where PhpSpecOldConfigHolder can read and clear them.
 */
package com.jetbrains.php.phpspec;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import com.intellij.util.xmlb.annotations.XCollection;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.phpunit.PhpUnitDirectoriesManager;
import com.jetbrains.php.phpunit.codeGeneration.PhpNewTestDialog;
import com.jetbrains.php.roots.PhpDirectoryByPsrProvider;
import com.jetbrains.php.roots.PhpPsrNamespaceRootDetector;
import com.jetbrains.php.roots.PhpSourceRootTemplate;
import com.jetbrains.php.testFramework.PhpTestFrameworkBySdkConfiguration;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfigurationIml;
import com.jetbrains.php.testFramework.PhpTestFrameworkOldConfigHolder;
import com.jetbrains.php.testFramework.PhpTestFrameworkSettingsManager;
import com.jetbrains.php.testFramework.PhpTestFrameworkType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(name = "PHPSpec", storages = @Storage("phpspec.xml"))
public final class PhpSpecSettingsManager implements PersistentStateComponent<PhpSpecSettingsManager.State> {

  /**
   * Key for every call this class passes on to PhpTestFrameworkSettingsManager, so these settings
   * stay apart from other frameworks' settings.
   */
  private static final @NotNull PhpTestFrameworkType ourFrameworkType = PhpSpecFrameworkType.getInstance();

  private final @NotNull Project myProject;
  private @NotNull State myState;
  /**
   * Used by getSuites only while the stored list is empty; it is not part of State, so it is never
   * written to phpspec.xml.
   */
  private @NotNull List<PhpSpecSuiteConfiguration> myDefaultSuites;

  public PhpSpecSettingsManager(@NotNull Project project) {
    myState = new State();
    myProject = project;
    // A project with no base path gets a default suite rooted at "" rather than null; the
    // singleton list is immutable, so replace it through setDefaultSuites instead of editing it.
    myDefaultSuites = ContainerUtil.immutableSingletonList(new PhpSpecSuiteConfiguration(StringUtil.notNullize(project.getBasePath())));
  }

  public static PhpSpecSettingsManager getInstance(@NotNull Project project) {
    return project.getService(PhpSpecSettingsManager.class);
  }

  public @NotNull List<String> getPrefixes() {
    // One prefix per effective suite, in suite order, with duplicates kept.
    return StreamEx.of(getSuites()).map(PhpSpecSuiteConfiguration::getSpecPrefix).toList();
  }

  public List<PhpSpecSuiteConfiguration> getSuites() {
    // Returns the stored list object itself whenever it is non-empty, so changes to the result
    // reach the persisted state.
    return !myState.getSuites().isEmpty() ? myState.getSuites() : myDefaultSuites;
  }

  public void setSuites(@NotNull List<PhpSpecSuiteConfiguration> suites) {
    myState.setSuites(suites);
  }

  public void updateSuites(@NotNull List<PhpSpecSuiteConfiguration> suites) {
    // Roots are built from the argument, not from getSuites, so passing an empty list stores
    // nothing and adds no roots even though the default suite then applies.
    setSuites(suites);

    PhpPsrNamespaceRootDetector.addSourceRoots(myProject, getTestRoots(myProject, suites));
  }

  /**
   * Builds one PSR-4 root with an empty namespace prefix for each suite. The skip test uses the
   * suite's path, but the root added is its full path; for base /app, spec path "" and prefix
   * spec, /app is checked against the existing source roots and /app/spec is added.
   */
  private static @NotNull List<PhpSourceRootTemplate> getTestRoots(@NotNull Project project,
                                                                   @NotNull List<PhpSpecSuiteConfiguration> configurations) {
    List<PhpSourceRootTemplate> roots = new ArrayList<>();
    Set<String> filePaths = PhpNewTestDialog.getExistedSourceRootPaths(project);

    for (PhpSpecSuiteConfiguration configuration : configurations) {
      if (PhpUnitDirectoriesManager.hasDirectoryPath(filePaths, configuration.getPath())) {
        continue;
      }

      roots.add(PhpSourceRootTemplate.psr4(configuration.getFullPath(), "", true));
    }

    return roots;
  }

  public @NotNull List<PhpSpecSuiteConfiguration> getDefaultSuites() {
    return myDefaultSuites;
  }

  public void setDefaultSuites(@NotNull List<PhpSpecSuiteConfiguration> suites) {
    myDefaultSuites = suites;
  }

  /**
   * The namespace picks the suite first, and the path must then equal that suite's path or full
   * path; a suite that matches only by path gives null.
   */
  public @Nullable PhpSpecSuiteConfiguration getMatchedSuite(@NotNull String namespace, @NotNull String path) {
    PhpSpecSuiteConfiguration suite = getSuiteByNamespace(namespace);
    return suite != null && suite.hasPath(path) ? suite : null;
  }

  /**
   * Path-only match over the effective suites, ignoring namespaces.
   */
  public boolean hasMatchedSuite(@NotNull String path) {
    return ContainerUtil.find(getSuites(), suite -> suite.hasPath(path)) != null;
  }

  /**
   * Precedence is an exact namespace match, then a suite whose namespace contains the given one,
   * then the suite with the global namespace. The first suite in list order wins at each step, and
   * null is returned when none applies.
   */
  private @Nullable PhpSpecSuiteConfiguration getSuiteByNamespace(@NotNull String namespace) {
    PhpSpecSuiteConfiguration suiteWithNamespace = getSuiteWithNamespace(namespace);
    if (suiteWithNamespace != null) return suiteWithNamespace;

    suiteWithNamespace = getSuiteContainingNamespace(namespace);
    return suiteWithNamespace != null ? suiteWithNamespace : getDefaultSuite();
  }

  private @Nullable PhpSpecSuiteConfiguration getSuiteWithNamespace(@NotNull String namespace) {
    return ContainerUtil.find(getSuites(), suite -> suite.hasNamespace(namespace));
  }

  private @Nullable PhpSpecSuiteConfiguration getSuiteContainingNamespace(@NotNull String namespace) {
    return ContainerUtil.find(getSuites(), suite -> suite.containsNamespace(namespace));
  }

  private @Nullable PhpSpecSuiteConfiguration getDefaultSuite() {
    return ContainerUtil.find(getSuites(), PhpSpecSuiteConfiguration::isDefault);
  }

  public @Nullable PhpTestFrameworkConfiguration getLocalConfig() {
    return PhpTestFrameworkSettingsManager.getInstance(myProject).getLocalConfig(ourFrameworkType);
  }

  public void setLocalConfig(@Nullable PhpTestFrameworkConfiguration localConfig) {
    PhpTestFrameworkSettingsManager.getInstance(myProject).setLocalConfig(ourFrameworkType, localConfig);
  }

  public @Nullable PhpTestFrameworkConfiguration getConfigByInterpreter(@Nullable PhpInterpreter interpreter) {
    return PhpTestFrameworkSettingsManager.getInstance(myProject).getConfigByInterpreter(ourFrameworkType, interpreter);
  }

  public @NotNull PhpTestFrameworkConfiguration getOrCreateByInterpreter(@Nullable PhpInterpreter interpreter) {
    return PhpTestFrameworkSettingsManager.getInstance(myProject).getOrCreateByInterpreter(ourFrameworkType, interpreter);
  }

  /**
   * A null interpreter selects the local configuration.
   */
  public @NotNull PhpTestFrameworkConfiguration getOrCreateLocal() {
    return PhpTestFrameworkSettingsManager.getInstance(myProject).getOrCreateByInterpreter(ourFrameworkType, null);
  }

  /**
   * Only the local configuration counts here, and it must have a non-empty executable path;
   * configurations tied to an interpreter are ignored.
   */
  public boolean isEnabled() {
    PhpTestFrameworkConfiguration local = PhpTestFrameworkSettingsManager.getInstance(myProject).getLocalConfig(ourFrameworkType);
    return local != null && StringUtil.isNotEmpty(local.getExecutablePath());
  }

  @Override
  public @Nullable State getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    // Replaces the whole state object; the default suites are left unchanged.
    myState = state;
  }

  /**
   * Bean that the XML serializer fills through its getters and setters.
   */
  public static class State {

    /**
     * Starts empty so that a fresh or unsaved project falls back to the default suites.
     */
    private @NotNull List<PhpSpecSuiteConfiguration> mySuites = Collections.emptyList();

    private List<PhpTestFrameworkConfiguration> myOldStyleConfigurations = new SmartList<>();
    /**
     * Lazily built from myOldStyleConfigurations by getConfigurations and kept after the first
     * call.
     */
    private List<PhpTestFrameworkConfiguration> myConfigurations = null;

    @XCollection(elementName = "specSuites", style = XCollection.Style.v2)
    public @NotNull List<PhpSpecSuiteConfiguration> getSuites() {
      return mySuites;
    }

    public void setSuites(@NotNull List<PhpSpecSuiteConfiguration> suites) {
      mySuites = suites;
    }

    /**
     * Listing all four element types lets entries written under either tag name, by the PhpSpec
     * subclasses or the generic classes, be read back.
     */
    @XCollection(propertyElementName="settings", elementTypes = {
      PhpSpecConfiguration.class,
      PhpSpecBySdkConfiguration.class,
      PhpTestFrameworkConfigurationIml.class,
      PhpTestFrameworkBySdkConfiguration.class
    })
    public @NotNull List<PhpTestFrameworkConfiguration> getOldStyleConfigurations() {
      return myOldStyleConfigurations;
    }

    /**
     * Sets the PhpSpec framework type on each loaded entry, whatever tag it was read from; the
     * entries in the given list are changed in place.
     */
    public void setOldStyleConfigurations(@NotNull List<PhpTestFrameworkConfiguration> oldStyleConfigurations) {
      PhpTestFrameworkType frameworkType = PhpSpecFrameworkType.getInstance();
      for (PhpTestFrameworkConfiguration config : oldStyleConfigurations) {
        config.setFrameworkType(frameworkType);
      }

      myOldStyleConfigurations = oldStyleConfigurations;
    }

    /**
     * Kept out of the XML. Entries of the two private PhpSpec subclasses are replaced by their
     * copy(), and all other entries are passed through as they are.
     */
    @Transient
    public List<PhpTestFrameworkConfiguration> getConfigurations() {
      if (myConfigurations == null) {
        myConfigurations = myOldStyleConfigurations.stream()
          .map(it -> it instanceof PhpSpecConfiguration || it instanceof PhpSpecBySdkConfiguration ? it.copy() : it)
          .collect(Collectors.toList());
      }
      return myConfigurations;
    }
  }

  /**
   * Adds no members; its tag sets the XML element name that this configuration is read and written
   * under.
   */
  @SuppressWarnings("BeanProperty")
  @Tag("PhpTestFrameworkSettings")
  private static class PhpSpecConfiguration extends PhpTestFrameworkConfigurationIml {
  }

  /**
   * Same role as PhpSpecConfiguration, but for configurations bound to an SDK, under the
   * settings_by_sdk element.
   */
  @SuppressWarnings("BeanProperty")
  @Tag("settings_by_sdk")
  private static class PhpSpecBySdkConfiguration extends PhpTestFrameworkBySdkConfiguration {
  }

  public static final class PhpSpecSuiteConfiguration {

    /**
     * Leading placeholder that expandMacro strips from a spec path.
     */
    private static final @NotNull String RELATIVE_PATH_MACRO = "%paths.config%";
    private static final @NotNull String DEFAULT_SPEC_PATH = "";

    /**
     * Base directory that a relative spec path is resolved against.
     */
    public @NotNull String myPath;
    private @NotNull String mySpecPath;
    private @NotNull String mySpecPrefix;
    private @NotNull String myNamespace;

    /**
     * Gives an empty base path and the same defaults as the one-argument constructor.
     */
    @SuppressWarnings("unused") //used by xml serializator
    PhpSpecSuiteConfiguration() {
      this("");
    }

    PhpSpecSuiteConfiguration(@NotNull String path) {
      myPath = path;
      mySpecPath = DEFAULT_SPEC_PATH;
      mySpecPrefix = "spec";
      myNamespace = "";
    }

    public @NotNull String getNamespace() {
      return myNamespace;
    }

    public void setNamespace(@NotNull String namespace) {
      myNamespace = StringUtil.isEmpty(namespace) ? "" : namespace;
    }

    public @NotNull String getSpecPrefix() {
      return mySpecPrefix;
    }

    public void setSpecPrefix(@Nullable String specPrefix) {
      // Null or empty brings back the default prefix "spec".
      mySpecPrefix = StringUtil.isEmpty(specPrefix) ? "spec" : specPrefix;
    }

    public @NotNull String getSpecPath() {
      return mySpecPath;
    }

    public void setSpecPath(@Nullable String specPath) {
      // Worked example: "%paths.config%/tests" becomes "tests" before it is made canonical, and a
      // null value or the bare macro becomes "".
      mySpecPath = FileUtil.toCanonicalPath(expandMacro(specPath));
    }

    public @NotNull String getPath() {
      // An absolute spec path is used as it is; otherwise it is joined to the base path, so /app
      // with tests gives /app/tests.
      return FileUtil.isAbsolutePlatformIndependent(mySpecPath) ? mySpecPath : concatPaths(myPath, mySpecPath);
    }

    public @NotNull String getFullPath() {
      // Continuing the example, /app/tests plus the prefix spec gives /app/tests/spec.
      return concatPaths(getPath(), mySpecPrefix);
    }

    public @NotNull String getSuitePath(@NotNull String namespace) {
      // The namespace's backslashes become slashes, so Acme\Foo under /app/tests/spec gives
      // /app/tests/spec/Acme/Foo.
      return concatPaths(getFullPath(), StringUtil.trimEnd(FileUtil.toSystemIndependentName(namespace), "\\"));
    }

    public boolean isDefault() {
      return PhpLangUtil.isGlobalNamespaceName(myNamespace);
    }

    public boolean hasPath(@NotNull String path) {
      // A directory matches if it is either the suite's path or that path plus the prefix.
      return FileUtil.pathsEqual(getPath(), path) || FileUtil.pathsEqual(getFullPath(), path);
    }

    public boolean hasNamespace(@NotNull String namespace) {
      return PhpLangUtil.equalsNamespaceNames(namespace, myNamespace);
    }

    public boolean containsNamespace(@NotNull String prefix) {
      return PhpDirectoryByPsrProvider.containsPrefix(prefix, myNamespace);
    }

    private static String concatPaths(@NotNull String basePath, @NotNull String suffixPath) {
      // An empty side is dropped, so no leading or doubled slash appears: ("", "spec") gives
      // "spec" and ("/app", "") gives "/app".
      if (basePath.isEmpty()) return suffixPath;
      return suffixPath.isEmpty() ? basePath : basePath + "/" + suffixPath;
    }

    private static @NotNull String expandMacro(@Nullable String path) {
      if (path == null || path.equals(RELATIVE_PATH_MACRO)) {
        return "";
      }

      // Drops the first path element (the macro) and joins the rest with "/"; a macro with nothing
      // after it gives "".
      if (path.startsWith(RELATIVE_PATH_MACRO)) {
        List<String> items = FileUtil.splitPath(FileUtil.toSystemDependentName(path));
        return items.size() > 1 ? StringUtil.join(items.subList(1, items.size()), "/") : "";
      }

      return path;
    }

    /**
     * Compares the raw stored fields, not resolved paths, so a relative spec path and its absolute
     * equivalent are not equal.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      PhpSpecSuiteConfiguration that = (PhpSpecSuiteConfiguration)o;
      return mySpecPrefix.equals(that.mySpecPrefix) &&
             mySpecPath.equals(that.mySpecPath) &&
             myPath.equals(that.myPath) &&
             myNamespace.equals(that.myNamespace);
    }

    @Override
    public int hashCode() {
      return Objects.hash(mySpecPrefix, mySpecPath, myPath, myNamespace);
    }
  }

  public static class PhpSpecOldConfigHolder extends PhpTestFrameworkOldConfigHolder {

    @Override
    public @NotNull PhpTestFrameworkType getFrameworkType() {
      return ourFrameworkType;
    }

    @Override
    public List<PhpTestFrameworkConfiguration> getConfigurations(@NotNull Project project) {
      // getState in this class never returns null, but the check keeps this code correct under the
      // interface contract.
      State state = getInstance(project).getState();
      return state != null ? state.getConfigurations() : new SmartList<>();
    }

    @Override
    public void removeAllConfigurations(@NotNull Project project) {
      State state = getInstance(project).getState();
      if (state != null) {
        // Empties the stored old-style list, so it is no longer written out when the state is next
        // saved.
        state.setOldStyleConfigurations(ContainerUtil.emptyList());
      }
    }
  }
}
