/*
 * Keeps the user's validation-script settings for each project as a persistent state component,
 * stored in the workspace file and reached through the project service. The platform reads
 * getState when saving and passes saved data back through loadState.
 */
package com.jetbrains.php.debug.validation;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.annotations.Attribute;

import org.jetbrains.annotations.NotNull;

@com.intellij.openapi.components.State(name = "PhpWebServerValidation", storages = @Storage(value = StoragePathMacros.WORKSPACE_FILE))
public class PhpWebServerValidationCache implements PersistentStateComponent<PhpWebServerValidationCache.State> {

  private State myState = new State();

  public static PhpWebServerValidationCache getInstance(final @NotNull Project project) {
    return project.getService(PhpWebServerValidationCache.class);
  }

  /**
   * Returns the live State object, so changes made through its setters are what the platform saves
   * next.
   */
  @Override
  public State getState() {
    return myState;
  }

  /**
   * Replaces the whole State object instead of copying its fields, so a State obtained earlier no
   * longer affects what is saved.
   */
  @Override
  public void loadState(final @NotNull State state) {
    myState = state;
  }

  public static class State {
    private String myPathToValidationScript;
    private String myWebPathToValidationScript;
    private String myDeploymentServerId;
    private PhpWebServerValidationType myType;

    @Attribute("path_to_validation_script")
    public String getPathToValidationScript() {
      return myPathToValidationScript;
    }

    public void setPathToValidationScript(final String pathToValidationScript) {
      myPathToValidationScript = pathToValidationScript;
    }

    @Attribute("web_path_to_validation_script")
    public String getWebPathToValidationScript() {
      return myWebPathToValidationScript;
    }

    public void setWebPathToValidationScript(final String webPathToValidationScript) {
      myWebPathToValidationScript = webPathToValidationScript;
    }

    @Attribute("deployment_server_id")
    public String getDeploymentServerId() {
      return myDeploymentServerId;
    }

    public void setDeploymentServerId(final String deploymentServerId) {
      myDeploymentServerId = deploymentServerId;
    }

    @Attribute("selected_validation_type")
    public PhpWebServerValidationType getType() {
      return myType;
    }

    public void setType(final PhpWebServerValidationType type) {
      myType = type;
    }
  }


  /**
   * The validation mode last selected, stored through State.getType.
   */
  public enum PhpWebServerValidationType {LOCAL, REMOTE}
}
