package com.jetbrains.twig;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

import org.jetbrains.annotations.NotNull;

/**
 * The Twig smart-key options, for the whole application: whether editing a start delimiter also
 * edits its end delimiter, and whether typing a start delimiter inserts the end one. Both are on
 * by default.
 */
@State(name = "TwigSmartKeysConfiguration", storages = @Storage("twig.smartKeys.xml"))
public class TwigSmartKeysConfiguration implements PersistentStateComponent<TwigSmartKeysConfiguration.State> {
  /**
   * The persistence service writes these public fields out and reads them back; a value missing
   * from the file keeps its default of true.
   */
  public static class State {
    public boolean syncDelimiterEditing = true;
    public boolean closingDelimiterAutoInsertion = true;
  }

  private State myState = new State();

  public static TwigSmartKeysConfiguration getInstance() {
    // One instance serves the whole application, not one per project.
    return ApplicationManager.getApplication().getService(TwigSmartKeysConfiguration.class);
  }

  @Override
  public @NotNull State getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    // The loaded object replaces the current one. The setters change whichever object getState
    // returns, so their changes are saved with it.
    myState = state;
  }

  public boolean isSyncDelimiterEditing() {
    return myState.syncDelimiterEditing;
  }

  public void setSyncDelimiterEditing(boolean value) {
    myState.syncDelimiterEditing = value;
  }

  public boolean isClosingDelimiterAutoInsertion() {
    return myState.closingDelimiterAutoInsertion;
  }

  public void setClosingDelimiterAutoInsertion(boolean value) {
    myState.closingDelimiterAutoInsertion = value;
  }
}
