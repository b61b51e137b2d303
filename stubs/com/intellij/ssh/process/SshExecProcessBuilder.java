// Stand-in for the IDE platform's SSH process builder: a command line run on the host through an exec channel.
package com.intellij.ssh.process;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.ssh.ConnectionBuilder;

import java.util.Map;

public class SshExecProcessBuilder {
  private final ConnectionBuilder myConnectionBuilder;
  private final GeneralCommandLine myCommandLine;
  private boolean myChangeDir = true;
  private boolean myAllocatePty;

  public SshExecProcessBuilder(ConnectionBuilder connectionBuilder, GeneralCommandLine commandLine) {
    myConnectionBuilder = connectionBuilder;
    myCommandLine = commandLine;
  }

  public SshExecProcessBuilder withChangeDir(boolean changeDir) {
    myChangeDir = changeDir;
    return this;
  }

  public SshExecProcessBuilder withAllocatePty(boolean allocatePty) {
    myAllocatePty = allocatePty;
    return this;
  }

  public SshExecProcess start() { return start(0); }

  public SshExecProcess start(int timeoutSeconds) {
    return myConnectionBuilder.execBuilder(commandString()).withAllocatePty(myAllocatePty).execute(false);
  }

  /** cd 'DIR' && env 'K=V' ... 'exe' 'arg'...; each word quoted for sh. */
  String commandString() {
    StringBuilder result = new StringBuilder();
    if (myChangeDir && myCommandLine.getWorkDirectory() != null) {
      result.append("cd ").append(quote(myCommandLine.getWorkDirectory().getPath())).append(" && ");
    }
    Map<String, String> environment = myCommandLine.getEnvironment();
    if (!environment.isEmpty()) {
      result.append("env");
      for (Map.Entry<String, String> entry : environment.entrySet()) result.append(' ').append(quote(entry.getKey() + "=" + entry.getValue()));
      result.append(' ');
    }
    result.append(quote(myCommandLine.getExePath()));
    for (String parameter : myCommandLine.getParametersList().getList()) result.append(' ').append(quote(parameter));
    return result.toString();
  }

  private static String quote(String word) { return "'" + word.replace("'", "'\\''") + "'"; }
}
