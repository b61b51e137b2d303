// Stand-in for the IDE platform's ColoredRemoteProcessHandler: the console handler of a remote process.
package com.intellij.remote;

import com.intellij.execution.process.AnsiEscapeDecoder;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class ColoredRemoteProcessHandler<T extends RemoteProcess> extends BaseRemoteProcessHandler<T> {
  public ColoredRemoteProcessHandler(@NotNull T process, @Nullable String commandLine, @Nullable Charset charset) {
    super(process, commandLine, charset);
  }

  private final AnsiEscapeDecoder myAnsiEscapeDecoder = new AnsiEscapeDecoder();

  /** A subclass that takes coloured chunks gets the text split at colour codes; for the others the text passes on as it is. */
  @Override
  public void notifyTextAvailable(@NotNull String text, @NotNull Key<?> outputType) {
    if (this instanceof AnsiEscapeDecoder.ColoredChunksAcceptor acceptor) {
      myAnsiEscapeDecoder.escapeText(text, outputType, acceptor);
    }
    else {
      super.notifyTextAvailable(text, outputType);
    }
  }

  /** Passes one piece of decoded text, with the key of its colour, on to the listeners. */
  public void coloredTextAvailable(@NotNull String text, @NotNull Key attributes) {
    super.notifyTextAvailable(text, attributes);
  }
}
