// Stand-in for the IDE platform's ColoredRemoteProcessHandler: the console handler of a remote process.
package com.intellij.remote;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class ColoredRemoteProcessHandler<T extends RemoteProcess> extends BaseRemoteProcessHandler<T> {
  public ColoredRemoteProcessHandler(@NotNull T process, @Nullable String commandLine, @Nullable Charset charset) {
    super(process, commandLine, charset);
  }
}
