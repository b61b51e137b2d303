/*
 * Persists Behat settings as the "Behat" state in php.xml and connects them to the shared PHP
 * test-framework settings. The stored State holds a legacy list, read and written through three
 * tagged configuration subclasses. getConfigurations builds a derived list from it once, and
 * BehatOldConfigHolder hands that list to the generic settings code or empties the legacy list.
 * Interpreter and local-config lookups delegate to PhpTestFrameworkSettingsManager with the Behat
 * framework type. Creating the manager also clears the project's Behat version cache.
 */
package com.jetbrains.php.behat;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import com.intellij.util.xmlb.annotations.XCollection;
import com.jetbrains.php.behat.version.BehatVersionCache;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.testFramework.PhpTestFrameworkBySdkConfiguration;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfigurationIml;
import com.jetbrains.php.testFramework.PhpTestFrameworkOldConfigHolder;
import com.jetbrains.php.testFramework.PhpTestFrameworkSettingsManager;
import com.jetbrains.php.testFramework.PhpTestFrameworkType;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(name = "Behat", storages = @Storage("php.xml"))
public class BehatSettingsManager implements PersistentStateComponent<BehatSettingsManager.State> {
  private static final PhpTestFrameworkType ourFrameworkType = BehatFrameworkType.getInstance();

  private final Project myProject;
  /**
   * loadState replaces this object wholesale, and getState returns the same object, so changes
   * made through it are the ones saved.
   */
  protected State myState = new State();

  public BehatSettingsManager(Project project) {
    myProject = project;
    BehatVersionCache.State state = BehatVersionCache.getInstance(project).getState();
    // Any cached Behat versions are dropped, so the cache starts empty each time this service is
    // created.
    if (state != null && !state.getVersionCache().isEmpty()) {
      state.getVersionCache().clear();
    }
  }

  public static BehatSettingsManager getInstance(@NotNull Project project) {
    return project.getService(BehatSettingsManager.class);
  }

  public static class State {
    /**
     * Starts empty, so a project with no saved Behat settings yields no configurations.
     */
    private List<PhpTestFrameworkConfiguration> myOldStyleConfigurations = new SmartList<>();
    /**
     * Null means the list has not been derived yet; the first getConfigurations call fills it, and
     * later calls reuse it.
     */
    private List<PhpTestFrameworkConfiguration> myConfigurations = null;

    /**
     * Each entry under the behat_settings property is read with whichever of the three classes
     * matches its tag: PhpTestFrameworkSettings, BehatSettings or behat_by_interpreter.
     */
    @XCollection(propertyElementName = "behat_settings", elementTypes = {BehatConfiguration.class, BehatBySdkConfiguration.class, BehatOldDefaultConfiguration.class})
    public @NotNull List<PhpTestFrameworkConfiguration> getOldStyleConfigurations() {
      return myOldStyleConfigurations;
    }

    public void setOldStyleConfigurations(@NotNull List<PhpTestFrameworkConfiguration> oldStyleConfigurations) {
      PhpTestFrameworkType frameworkType = BehatFrameworkType.getInstance();

      for (PhpTestFrameworkConfiguration config : oldStyleConfigurations) {
        // Each loaded configuration is stamped with the Behat framework type.
        config.setFrameworkType(frameworkType);
      }

      // The given list is stored as it is, and myConfigurations is not reset here, so a list
      // derived earlier stays in place.
      myOldStyleConfigurations = oldStyleConfigurations;
    }

    @Transient
    public List<PhpTestFrameworkConfiguration> getConfigurations() {
      if (myConfigurations == null) {
        // Entries of the three legacy classes are replaced by their copy(), while any other entry
        // passes through unchanged; for example, [BehatConfiguration a, other b] becomes
        // [a.copy(), b].
        myConfigurations = myOldStyleConfigurations.stream()
          .map(s -> (!(s instanceof BehatOldDefaultConfiguration) && !(s instanceof BehatConfiguration) && !(s instanceof BehatBySdkConfiguration)) ? s : s.copy())
          .collect(Collectors.toList());
      }
      return myConfigurations;
    }
  }

  @Tag("PhpTestFrameworkSettings")
  private static class BehatOldDefaultConfiguration extends PhpTestFrameworkConfigurationIml {
    //backward compatibility
  }

  /**
   * The executable path is stored in the behat_path attribute here, but BehatPathMacroFilter does
   * not exempt this tag from path macros.
   */
  @Tag("BehatSettings")
  private static class BehatConfiguration extends PhpTestFrameworkConfigurationIml {

    @Attribute(value = "behat_path")
    @Nullable
    @Override
    public String getSerializedExecutablePath() {
      //noinspection DataFlowIssue
      return super.getSerializedExecutablePath();
    }
  }

  @Tag("behat_by_interpreter")
  private static class BehatBySdkConfiguration extends PhpTestFrameworkBySdkConfiguration {

    /**
     * Uses the same attribute name as BehatConfiguration; under this tag BehatPathMacroFilter
     * keeps path macros out of it.
     */
    @Attribute(value = "behat_path")
    @Nullable
    @Override
    public String getSerializedExecutablePath() {
      //noinspection DataFlowIssue
      return super.getSerializedExecutablePath();
    }
  }

  /**
   * Exposes the legacy settings to the generic old-config handling: the framework type, the
   * derived list, and clearing.
   */
  public static class BehatOldConfigHolder  extends PhpTestFrameworkOldConfigHolder {

    @Override
    public @NotNull PhpTestFrameworkType getFrameworkType() {
      return BehatSettingsManager.ourFrameworkType;
    }

    @Override
    public List<PhpTestFrameworkConfiguration> getConfigurations(@NotNull Project project) {
      State state = BehatSettingsManager.getInstance(project).getState();
      // A null state gives a fresh empty list.
      return state != null ? state.getConfigurations() : new SmartList<>();
    }

    @Override
    public void removeAllConfigurations(@NotNull Project project) {
      State state = BehatSettingsManager.getInstance(project).getState();
      if (state != null) {
        // Clearing replaces only the legacy list; the framework-type loop in the setter then runs
        // over no entries.
        state.setOldStyleConfigurations(ContainerUtil.emptyList());
      }
    }
  }

  @Nullable
  public PhpTestFrameworkConfiguration getLocalConfig() {
    // All three lookups delegate with the shared Behat framework type and this manager's project.
    return PhpTestFrameworkSettingsManager.getInstance(myProject).getLocalConfig(ourFrameworkType);
  }

  @Nullable
  public PhpTestFrameworkConfiguration getConfigByInterpreter(@Nullable PhpInterpreter interpreter) {
    return PhpTestFrameworkSettingsManager.getInstance(myProject).getConfigByInterpreter(ourFrameworkType, interpreter);
  }

  @NotNull
  public PhpTestFrameworkConfiguration getOrCreateByInterpreter(@Nullable PhpInterpreter interpreter) {
    // Unlike getConfigByInterpreter, this method is declared non-null.
    return PhpTestFrameworkSettingsManager.getInstance(myProject).getOrCreateByInterpreter(ourFrameworkType, interpreter);
  }

  @Override
  @Nullable
  public State getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    myState = state;
  }
}
