/*
 * Keeps a per-project, workspace-stored flag that says whether the PhpSpec configuration is
 * updated automatically. The platform persists the State object under PhpSpecConfiguration, and
 * the getter and setter here pass straight through to it.
 */
package com.jetbrains.php.phpspec;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.annotations.Attribute;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(name = "PhpSpecConfiguration", storages = @Storage("$WORKSPACE_FILE$"))
public class PhpSpecWorkspaceSettingsManager implements PersistentStateComponent<PhpSpecWorkspaceSettingsManager.State> {

  /**
   * Starts with default State values until the platform calls loadState with saved ones.
   */
  private State myState = new State();

  public static PhpSpecWorkspaceSettingsManager getInstance(@NotNull Project project) {
    return project.getService(PhpSpecWorkspaceSettingsManager.class);
  }

  public boolean isUpdateConfigAutomatically() {
    return myState.isUpdateConfigAutomatically();
  }

  public void setUpdateConfigAutomatically(boolean updateConfigAutomatically) {
    myState.setUpdateConfigAutomatically(updateConfigAutomatically);
  }

  @Override
  public @Nullable State getState() {
    // Hands out the live State object, so setter changes are included in the next save.
    return myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    // Replaces the whole State, so any earlier reference to the old one becomes stale.
    myState = state;
  }

  public static class State {

    /**
     * Defaults to true, so automatic updates stay on until the user turns them off.
     */
    private boolean myUpdateConfigAutomatically = true;

    /**
     * Stored as the auto_update attribute in the workspace file.
     */
    @Attribute("auto_update")
    public boolean isUpdateConfigAutomatically() {
      return myUpdateConfigAutomatically;
    }

    public void setUpdateConfigAutomatically(boolean updateConfigAutomatically) {
      myUpdateConfigAutomatically = updateConfigAutomatically;
    }
  }
}
