/*
 * Holds the application-wide PHP debugger switches, which the platform persists in php.xml under
 * the PhpDebugGeneral component, grouped with tool settings. getInstance fetches the application
 * service. The platform reads the State through getState when saving and hands back a deserialized
 * State through loadState.
 */
package com.jetbrains.php.debug;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsCategory;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.annotations.Attribute;

import org.jetbrains.annotations.NotNull;

@com.intellij.openapi.components.State(
  name = "PhpDebugGeneral",
  storages = @Storage("php.xml"),
  category = SettingsCategory.TOOLS
)
public class PhpApplicationDebugConfiguration implements PersistentStateComponent<PhpApplicationDebugConfiguration.State> {
  private State myState = new State();

  public static PhpApplicationDebugConfiguration getInstance() {
    return ApplicationManager.getApplication().getService(PhpApplicationDebugConfiguration.class);
  }

  @NotNull
  @Override
  public PhpApplicationDebugConfiguration.State getState() {
    // The live State is returned rather than a copy, so setter calls on it are what gets saved.
    return myState;
  }

  @Override
  public void loadState(@NotNull PhpApplicationDebugConfiguration.State state) {
    // The whole State object is replaced, and references that callers held earlier still point to
    // the old one.
    myState = state;
  }

  public static class State {
    /**
     * Both flags default to true, and the getters' Attribute annotations set their attribute names
     * in the stored XML.
     */
    private boolean myXdebugNotifyAboutResolvedBreakpoints = true;
    private boolean myXdebugResolveBreakpoints = true;

    @Attribute("xdebug_notify_resolved_breakpoints")
    public boolean isXdebugNotifyAboutResolvedBreakpoints() {
      return myXdebugNotifyAboutResolvedBreakpoints;
    }

    public void setXdebugNotifyAboutResolvedBreakpoints(boolean xdebugNotifyAboutResolvedBreakpoints) {
      myXdebugNotifyAboutResolvedBreakpoints = xdebugNotifyAboutResolvedBreakpoints;
    }

    @Attribute("xdebug_resolve_breakpoints")
    public boolean isXdebugResolveBreakpoints() {
      return myXdebugResolveBreakpoints;
    }

    public void setXdebugResolveBreakpoints(boolean xdebugResolveBreakpoints) {
      myXdebugResolveBreakpoints = xdebugResolveBreakpoints;
    }
  }
}
