/*
 * Project service that keeps the list of custom format functions and persists it to php.xml under
 * the PhpCustomFormatFunctionsConfiguration component. Each entry is written as an item of the
 * custom_format_functions collection.
 */
package com.jetbrains.php.config;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.SmartList;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(name = "PhpCustomFormatFunctionsConfiguration", storages = @Storage("php.xml"))
public class PhpCustomFormatFunctionsConfiguration implements PersistentStateComponent<PhpCustomFormatFunctionsConfiguration.State> {
  /**
   * Starts with an empty list; loadState replaces the whole object when stored settings exist.
   */
  private State myState = new State();

  public static class State {
    @XCollection(propertyElementName = "custom_format_functions", elementTypes = {PhpCustomFormatFunction.class})
    @NotNull
    public List<PhpCustomFormatFunction> getCustomFormatFunctions() {
      return myCustomFormatFunctions;
    }

    public void setCustomFormatFunctions(@NotNull List<PhpCustomFormatFunction> customFormatFunctions) {
      myCustomFormatFunctions = customFormatFunctions;
    }

    @NotNull
    private List<PhpCustomFormatFunction> myCustomFormatFunctions = new SmartList<>();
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

  @NotNull
  public List<PhpCustomFormatFunction> getFunctions() {
    State state = getState();
    // Returns the state's own list rather than a copy, so edits to it change the settings that get
    // saved.
    List<PhpCustomFormatFunction> result = state != null ? state.getCustomFormatFunctions() : Collections.emptyList();
    return result;
  }

  public void setCustomFormatFunctions(List<PhpCustomFormatFunction> formatFunctions) {
    State state = getState();
    if (state != null) {
      // Replaces the list reference itself, so later edits to the caller's list also show in the
      // saved state.
      state.setCustomFormatFunctions(formatFunctions);
    }
  }

  /**
   * Looks up the per-project instance registered as a service.
   */
  public static PhpCustomFormatFunctionsConfiguration getInstance(@NotNull Project project) {
    return project.getService(PhpCustomFormatFunctionsConfiguration.class);
  }
}
