/*
 * Mutable holder for the composer.json path, the script name and the raw parameter string of a
 * Composer script run configuration. Nothing is validated or defaulted, so each getter returns
 * null until its setter is called.
 */
package com.jetbrains.php.composer.run;

import com.intellij.openapi.util.NlsSafe;

public class ComposerScriptRunConfigurationSettings {
  private String myPathToComposerJson;
  private String myScript;
  private String myCommandLineParameters;

  @NlsSafe
  public String getPathToComposerJson() {
    return myPathToComposerJson;
  }

  public void setPathToComposerJson(@NlsSafe String pathToComposerJson) {
    this.myPathToComposerJson = pathToComposerJson;
  }

  @NlsSafe
  public String getScript() {
    return myScript;
  }

  public void setScript(@NlsSafe String script) {
    this.myScript = script;
  }

  @NlsSafe
  public String getCommandLineParameters() {
    return myCommandLineParameters;
  }

  public void setCommandLineParameters(@NlsSafe String commandLineParameters) {
    this.myCommandLineParameters = commandLineParameters;
  }
}
