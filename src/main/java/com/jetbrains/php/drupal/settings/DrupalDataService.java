/*
 * Keeps the per-project Drupal settings (enabled flag, Drupal folder, version, include-path update
 * flag and do-not-ask flag) and persists them in the workspace file through the nested State bean.
 * The live values sit in the service's fields, while getState and loadState copy them to and from
 * a fresh State, turning the version object into its number and back. setState is the path for
 * changes: it snapshots the old state, loads the new one, and only if the two differ runs the
 * include-path, hook index, formatting and file-type follow-ups. The last used path and version
 * are also remembered application-wide in PropertiesComponent.
 */
package com.jetbrains.php.drupal.settings;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.jetbrains.php.drupal.DrupalUtil;
import com.jetbrains.php.drupal.DrupalVersion;
import com.jetbrains.php.drupal.hooks.DrupalHooksIndex;
import com.jetbrains.php.drupal.init.DrupalExtensionMappingChecker;
import com.jetbrains.php.drupal.init.DrupalFormattingManager;
import com.jetbrains.php.drupal.init.DrupalIncludePathsManager;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * this class should hold all Drupal state info that should be stored in project, includes Drupal enabling, path to Drupal etc.
 * Data of this class is changed by DrupalConfigurable
 * Currently includes only configuration in Settings.
 */
@com.intellij.openapi.components.State(name = "DrupalConfiguration", storages = @Storage(StoragePathMacros.WORKSPACE_FILE))
public class DrupalDataService implements PersistentStateComponent<DrupalDataService.State>, Disposable {

  /**
   * Keys for the application-wide PropertiesComponent values that remember the last Drupal path
   * and version, independent of any one project.
   */
  private final static String DRUPAL_PATH_PROPERTY = "drupal.support.drupalPath";
  private final static String DRUPAL_VERSION_PROPERTY = "drupal.support.drupalVersion";
  /**
   * Read back when no version was remembered; a null version is also written as this value, so
   * getLastDrupalVersion cannot tell the two cases apart.
   */
  private final static int DRUPAL_VERSION_DEFAULT_VALUE = 0;

  @NotNull
  private final Project myProject;
  private boolean isEnabled;
  private String myDrupalPath;
  /**
   * Null when getFromNumber finds no version for the stored number; isVersionValid and
   * isConfigValid rely on that.
   */
  private DrupalVersion myVersion;
  private boolean myUpdateIncludePath;
  private boolean myDoNotAskAgain;

  public static DrupalDataService getInstance(final Project project) {
    return project.getService(DrupalDataService.class);
  }

  public DrupalDataService(@NotNull final Project project) {
    // Starts true to match the default in State, so a project with no saved state still updates
    // include paths.
    myUpdateIncludePath = true;
    myProject = project;
  }

  /**
   * getState must run before loadState, because it builds its snapshot from the very fields
   * loadState overwrites; the snapshot is then compared with the new state to decide whether any
   * follow-up runs.
   */
  public void setState(State state) {
    // save old state
    final State oldState = getState();
    // load new state into memory
    loadState(state);
    // notify changes
    notifyListeners(state, oldState);
  }

  @NlsSafe
  public String getDrupalPath() {
    return myDrupalPath;
  }

  @Nullable
  public static String getLastDrupalPath() {
    return PropertiesComponent.getInstance().getValue(DRUPAL_PATH_PROPERTY);
  }

  @Nullable
  public static DrupalVersion getLastDrupalVersion() {
    // Falls back to 0 when nothing was stored; the result is null if getFromNumber has no version
    // for that number.
    final int value = PropertiesComponent.getInstance().getInt(DRUPAL_VERSION_PROPERTY, DRUPAL_VERSION_DEFAULT_VALUE);

    return DrupalVersion.getFromNumber(value);
  }

  public boolean isConfigValid() {
    // The version is checked first, so validateDrupalFolder is only reached with a non-null
    // version; a null result from it means the folder passed.
    return isVersionValid() && DrupalUtil.validateDrupalFolder(getDrupalPath(), getVersion()) == null;
  }

  public boolean isVersionValid() {
    return myVersion != null;
  }

  public DrupalVersion getVersion() {
    return myVersion;
  }

  public boolean isEnabled() {
    return isEnabled;
  }

  public boolean isUpdateIncludePath() {
    return myUpdateIncludePath;
  }

  public boolean doNotAskAgain() {
    return myDoNotAskAgain;
  }

  public void setDoNotAskAgain(boolean doNotAskAgain) {
    myDoNotAskAgain = doNotAskAgain;
  }

  /**
   * Runs the follow-ups in a fixed order: include paths, then the hooks index, then the formatting
   * offer, then the file type association check.
   */
  private void notifyListeners(final State newState, final State oldState) {
    // don't notify if state is not changed
    if (newState.equals(oldState)) {
      // Example: applying settings that change nothing gives an equal State, so no include-path
      // refresh or reindex takes place.
      return;
    }
    DrupalIncludePathsManager.getInstance().refreshIncludePaths(newState, oldState, myProject);
    DrupalHooksIndex.reindexIfNeeded(newState, oldState);

    // Only the formatting offer is skipped in unit test mode; the other steps still run there.
    if (!ApplicationManager.getApplication().isUnitTestMode()) {
      DrupalFormattingManager.offerDrupalFormatting(newState, oldState, myProject);
    }

    DrupalExtensionMappingChecker.checkFileTypeAssociation(myProject);
  }

  @Override
  public void dispose() {

  }

  @NotNull
  @Override
  public State getState() {
    // A null version is saved as 0, so an unconfigured project stores version 0; loadState later
    // maps it back through getFromNumber.
    return new State(isEnabled, myDrupalPath, myVersion == null ? 0 : myVersion.getNumber(), myUpdateIncludePath, myDoNotAskAgain);
  }

  @Override
  public void loadState(@NotNull final State state) {
    this.isEnabled = state.isEnabled();
    this.myDrupalPath = state.getDrupalPath();
    this.myVersion = DrupalVersion.getFromNumber(state.getVersion());
    this.myUpdateIncludePath = state.isUpdateIncludePath();
    this.myDoNotAskAgain = state.isDoNotAskAgain();
  }

  /**
   * Serialized as XML: the flags and the version as attributes, the path as a nested drupalPath
   * tag.
   */
  @Tag
  public static class State {
    private boolean isEnabled;
    private String myDrupalPath;
    private int myVersion;
    /**
     * Defaults to true, so the no-argument constructor and XML lacking this attribute keep
     * include-path updating on.
     */
    private boolean myUpdateIncludePath = true;
    private boolean myDoNotAskAgain;

    public State() {
    }

    public State(final boolean isEnabled, final String drupalPath, final int version, final boolean updateIncludePath, boolean doNotAskAgain) {
      this.isEnabled = isEnabled;
      this.myDrupalPath = drupalPath;
      this.myVersion = version;
      this.myUpdateIncludePath = updateIncludePath;
      this.myDoNotAskAgain = doNotAskAgain;
    }

    @Attribute("enabled")
    public boolean isEnabled() {
      return isEnabled;
    }

    public void setEnabled(boolean enabled) {
      isEnabled = enabled;
    }

    @Tag("drupalPath")
    public String getDrupalPath() {
      return myDrupalPath;
    }

    public void setDrupalPath(String drupalPath) {
      this.myDrupalPath = drupalPath;
    }

    /**
     * Besides setting path and version on this State, records them as the last used values; an
     * empty or blank path is not recorded, leaving the earlier one in place, while the version is
     * always written, with 0 for null.
     */
    public void setDrupalPathVersionAndUpdateLastUsed(String drupalPath, @Nullable DrupalVersion version) {
      setDrupalPath(drupalPath);
      setVersion(version == null ? 0 : version.getNumber());
      if (!StringUtil.isEmptyOrSpaces(drupalPath)) {
        PropertiesComponent.getInstance().setValue(DRUPAL_PATH_PROPERTY, drupalPath);
      }
      PropertiesComponent.getInstance().setValue(DRUPAL_VERSION_PROPERTY, version == null ? 0 : version.getNumber(), 0);
    }

    @Attribute("version")
    public int getVersion() {
      return myVersion;
    }

    public void setVersion(int version) {
      this.myVersion = version;
    }

    @Attribute("updateIncludePath")
    public boolean isUpdateIncludePath() {
      return myUpdateIncludePath;
    }

    public void setUpdateIncludePath(boolean updateIncludePath) {
      this.myUpdateIncludePath = updateIncludePath;
    }

    @Attribute("doNotAskAgain")
    public boolean isDoNotAskAgain() {
      return myDoNotAskAgain;
    }

    public void setDoNotAskAgain(boolean doNotAskAgain) {
      this.myDoNotAskAgain = doNotAskAgain;
    }

    /**
     * Compares all five fields; setState relies on this to skip notifications when nothing
     * changed.
     */
    @Override
    public boolean equals(final Object other) {
      if (this == other) return true;
      if (other == null || getClass() != other.getClass()) return false;

      final State state = (State)other;

      if (isEnabled != state.isEnabled) return false;
      if (myDoNotAskAgain != state.myDoNotAskAgain) return false;
      if (myUpdateIncludePath != state.myUpdateIncludePath) return false;
      if (myVersion != state.myVersion) return false;
      if (!Objects.equals(myDrupalPath, state.myDrupalPath)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      // Mixes the same five fields as equals with the multiplier 31, so equal states always hash
      // alike.
      int result = (isEnabled ? 1 : 0);
      result = 31 * result + (myDrupalPath != null ? myDrupalPath.hashCode() : 0);
      result = 31 * result + myVersion;
      result = 31 * result + (myUpdateIncludePath ? 1 : 0);
      result = 31 * result + (myDoNotAskAgain ? 1 : 0);
      return result;
    }
  }
}
