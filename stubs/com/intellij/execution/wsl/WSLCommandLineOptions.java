// Stand-in for the IDE platform's WSLCommandLineOptions: how a command line is run inside a WSL distribution.
package com.intellij.execution.wsl;

import org.jetbrains.annotations.Nullable;

public class WSLCommandLineOptions {
  private String myRemoteWorkingDirectory;
  private boolean myLaunchWithWslExe = true;

  public @Nullable String getRemoteWorkingDirectory() { return myRemoteWorkingDirectory; }

  public WSLCommandLineOptions setRemoteWorkingDirectory(@Nullable String directory) {
    myRemoteWorkingDirectory = directory;
    return this;
  }

  public boolean isLaunchWithWslExe() { return myLaunchWithWslExe; }

  public WSLCommandLineOptions setLaunchWithWslExe(boolean launchWithWslExe) {
    myLaunchWithWslExe = launchWithWslExe;
    return this;
  }
}
