/*
 * Keeps per-developer PHP settings in the workspace file: the selected interpreter name and the
 * include path. The platform reads and writes the single State, and loadState swaps in the loaded
 * one; the facade reaches the interpreter name through this state.
 */
package com.jetbrains.php.config;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.util.messages.Topic;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Transient;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * State-component is used for individual configuration per developer (i.e. is saved in workspace.xml which should be ignored in VCS)
 */
@com.intellij.openapi.components.State(
  name = "PhpWorkspaceProjectConfiguration",
  storages = @Storage(StoragePathMacros.WORKSPACE_FILE)
)
public class PhpProjectWorkspaceConfiguration implements PersistentStateComponent<PhpProjectWorkspaceConfiguration.State> {
  /**
   * Topic for interpreter change notifications delivered to
   * PhpProjectWorkspaceConfigurationListener subscribers.
   */
  public static final Topic<PhpProjectWorkspaceConfigurationListener> TOPIC = Topic.create("PHP project workspace configuration changes", PhpProjectWorkspaceConfigurationListener.class);

  private State myState = new State();

  @Override
  public State getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull PhpProjectWorkspaceConfiguration.State state) {
    myState = state;
  }

  public static class State implements PhpInterpreterBasedConfig {
    /**
     * Null means no interpreter is selected, in which case the facade's getInterpreter returns
     * null.
     */
    private String myInterpreterName = null;

    @Override
    @Attribute("interpreter_name")
    @Nullable
    public String getInterpreterName() {
      return myInterpreterName;
    }

    @Override
    public void setInterpreterName(String interpreterName) {
      myInterpreterName = interpreterName;
    }

    private List<String> myIncludePath = new ArrayList<>();

    /**
     * Don't use this method; transient, the include path is saved via {@link #getSerializedIncludePath()}
     */
    @Deprecated(forRemoval = true)
    @Transient
    @NotNull
    public List<String> getIncludePath() {
      // Returns a copy, so edits made by callers do not reach the stored list.
      return new ArrayList<>(myIncludePath);
    }

    /**
     * Don't use this method; the include path is saved via {@link #getSerializedIncludePath()}
     */
    @Deprecated(forRemoval = true)
    public void setIncludePath(@NotNull List<String> includePath) {
      // Copies the given list, so later changes to the caller's list are not stored.
      myIncludePath = new ArrayList<>(includePath);
    }

    @XCollection(propertyElementName = "include_path", elementName = "path", valueAttributeName = "value")
    public List<String> getSerializedIncludePath() {
      return myIncludePath;
    }

    public void setSerializedIncludePath(@NotNull List<String> includePath) {
      myIncludePath = includePath;
    }
  }
}
