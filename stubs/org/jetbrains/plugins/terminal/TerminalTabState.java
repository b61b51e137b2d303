// Stand-in for the terminal plug-in's TerminalTabState: what a terminal tab remembers.
package org.jetbrains.plugins.terminal;

public class TerminalTabState {
  public String myTabName;
  public String myWorkingDirectory;
}
