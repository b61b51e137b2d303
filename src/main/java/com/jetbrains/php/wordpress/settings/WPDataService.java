/*
 * Holds the WordPress support settings for one project: an enabled flag, the installation path and
 * two "don't ask again" flags. They are stored in the workspace file through the platform's
 * persistent state mechanism. getState copies the fields into a fresh State snapshot and loadState
 * copies them back, so State is the serialized form. setState loads new values, then compares them
 * with a snapshot taken beforehand. Only a real change refreshes include paths, passes both
 * snapshots to the hooks index and, outside unit tests, offers formatting. The last used path is
 * kept apart, in application-wide properties, so it is shared by all projects.
 */
package com.jetbrains.php.wordpress.settings;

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
import com.jetbrains.php.wordpress.hooks.WPHooksIndex;
import com.jetbrains.php.wordpress.init.WPContentConfigurationManager;
import com.jetbrains.php.wordpress.init.WPFormattingManager;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(name = "WordPressConfiguration", storages = @Storage(StoragePathMacros.WORKSPACE_FILE))
public final class WPDataService implements PersistentStateComponent<WPDataService.State>, Disposable {
  /**
   * Application-level property key for the last non-blank WordPress path; getLastWPPath reads it
   * and State.setWPPathAndUpdateLastUsed writes it.
   */
  private static final String WP_PATH_PROPERTY = "wordPress.support.wordPressPath";
  private @NotNull final Project myProject;
  private boolean isEnabled;
  private String myWPPath;
  private boolean myDoNotAskAgain;
  private boolean myDoNotAskContentConfigurationAgain;

  public static WPDataService getInstance(Project project) {
    return project.getService(WPDataService.class);
  }

  public WPDataService(@NotNull final Project project) {
    myProject = project;
  }

  /**
   * The old snapshot must be taken before loadState overwrites the fields; taken afterwards it
   * would equal the new state and no listener would run.
   */
  public void setState(State state) {
    final State oldState = getState();
    loadState(state);
    notifyListeners(state, oldState);
  }

  @NlsSafe
  public String getWPPath() {
    return myWPPath;
  }

  /**
   * Reads the application-wide value, not this project's path, and is null when the property has
   * not been set.
   */
  @Nullable
  public static String getLastWPPath() {
    return PropertiesComponent.getInstance().getValue(WP_PATH_PROPERTY);
  }

  public boolean isEnabled() {
    return isEnabled;
  }

  public boolean doNotAskAgain() {
    return myDoNotAskAgain;
  }

  public void setDoNotAskAgain(boolean doNotAsk) {
    myDoNotAskAgain = doNotAsk;
  }

  private void notifyListeners(State newState, State oldState) {

    // Equality covers all four fields, so changing only a "don't ask" flag still counts as a
    // change and runs the refresh below.
    if (newState.equals(oldState)) return;

    WPContentConfigurationManager.getInstance().refreshIncludePaths(newState, myProject);

    WPHooksIndex.reindexIfNeeded(newState, oldState);

    // Only the formatting offer is skipped in unit test mode; the include-path refresh and the
    // hooks call above run in both.
    if (!ApplicationManager.getApplication().isUnitTestMode()) {
      WPFormattingManager.offerWPFormatting(newState, oldState, myProject);
    }
  }

  /**
   * Builds a new State on each call, so callers can change it without touching the service;
   * setState relies on this to keep an independent old snapshot.
   */
  @NotNull
  @Override
  public State getState() {
    return new State(isEnabled, myWPPath, myDoNotAskAgain, myDoNotAskContentConfigurationAgain);
  }

  /**
   * Copies the fields without notifying anyone; use setState when listeners must react to the
   * change.
   */
  @Override
  public void loadState(@NotNull State state) {
    isEnabled = state.isEnabled();
    myWPPath = state.getWPPath();
    myDoNotAskAgain = state.isDoNotAskAgain();
    myDoNotAskContentConfigurationAgain = state.isDoNotAskContentConfigAgain();
  }

  public boolean isDoNotAskContentConfigurationAgain() {
    return myDoNotAskContentConfigurationAgain;
  }

  public void setDoNotAskContentConfigurationAgain(boolean doNotAskContentConfigurationAgain) {
    myDoNotAskContentConfigurationAgain = doNotAskContentConfigurationAgain;
  }

  @Override
  public void dispose() {

  }

  /**
   * Serialized with enabled, doNotAskAgain and doNotAskConfigAgain as attributes and the path as a
   * wordpressPath element; the empty constructor lets the serializer create instances before
   * filling them through setters.
   */
  @Tag
  public static class State {
    private boolean isEnabled;
    private String myWPPath;
    private boolean myDoNotAskAgain;
    private boolean myDoNotAskContentConfigAgain;

    public State() {
    }

    public State(boolean enabled, String WPPath, boolean doNotAskAgain, boolean doNotAskContentConfigAgain) {
      isEnabled = enabled;
      myWPPath = WPPath;
      myDoNotAskAgain = doNotAskAgain;
      myDoNotAskContentConfigAgain = doNotAskContentConfigAgain;
    }

    @Attribute("enabled")
    public boolean isEnabled() {
      return isEnabled;
    }

    public void setEnabled(boolean enabled) {
      isEnabled = enabled;
    }

    @Tag("wordpressPath")
    public String getWPPath() {
      return myWPPath;
    }

    public void setWPPath(String wpPath) {
      myWPPath = wpPath;
    }

    /**
     * Always sets the path, but records it as last used only when it has non-whitespace text; e.g.
     * "  " is stored here while the application property keeps its previous value.
     */
    public void setWPPathAndUpdateLastUsed(String drupalPath) {
      setWPPath(drupalPath);
      if (!StringUtil.isEmptyOrSpaces(drupalPath)) {
        PropertiesComponent.getInstance().setValue(WP_PATH_PROPERTY, drupalPath);
      }
    }

    @Attribute("doNotAskAgain")
    public boolean isDoNotAskAgain() {
      return myDoNotAskAgain;
    }

    public void setDoNotAskAgain(boolean doNotAskAgain) {
      myDoNotAskAgain = doNotAskAgain;
    }

    @Attribute("doNotAskConfigAgain")
    public boolean isDoNotAskContentConfigAgain() {
      return myDoNotAskContentConfigAgain;
    }

    public void setDoNotAskContentConfigAgain(boolean doNotAskContentConfigAgain) {
      myDoNotAskContentConfigAgain = doNotAskContentConfigAgain;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      State state = (State)o;
      if (isEnabled != state.isEnabled) return false;
      if (myDoNotAskAgain != state.myDoNotAskAgain) return false;
      if (myDoNotAskContentConfigAgain != state.myDoNotAskContentConfigAgain) return false;
      // Objects.equals treats two null paths as equal, so two states with unset paths and matching
      // flags compare equal.
      return Objects.equals(myWPPath, state.myWPPath);
    }

    /**
     * Uses the same four fields as equals with factor 31; e.g. enabled, null path and both flags
     * false gives 1, 31, 961, then 29791.
     */
    @Override
    public int hashCode() {
      int result = (isEnabled ? 1 : 0);
      result = 31 * result + (myWPPath != null ? myWPPath.hashCode() : 0);
      result = 31 * result + (myDoNotAskAgain ? 1 : 0);
      result = 31 * result + (myDoNotAskContentConfigAgain ? 1 : 0);
      return result;
    }
  }
}
