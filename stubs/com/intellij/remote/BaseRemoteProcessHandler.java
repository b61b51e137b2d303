// Stand-in for the IDE platform's BaseRemoteProcessHandler: reads a remote process's output like a local one and kills its process tree on stop.
package com.intellij.remote;

import com.intellij.execution.process.BaseOSProcessHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class BaseRemoteProcessHandler<T extends RemoteProcess> extends BaseOSProcessHandler {
  public BaseRemoteProcessHandler(@NotNull T process, @Nullable String commandLine, @Nullable Charset charset) {
    super(process, commandLine, charset);
  }

  @SuppressWarnings("unchecked")
  @Override
  public @NotNull T getProcess() { return (T)super.getProcess(); }

  @Override
  protected void destroyProcessImpl() {
    getProcess().killProcessTree();
    super.destroyProcessImpl();
  }
}
