// Stand-in for the IDE platform's ColoredProcessHandler: a process handler whose output may carry terminal colour codes (passed on as text).
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class ColoredProcessHandler extends KillableProcessHandler {
  public ColoredProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException { super(commandLine); }

  public ColoredProcessHandler(@NotNull Process process, @Nullable String commandLine) { super(process, commandLine); }

  public ColoredProcessHandler(@NotNull Process process, @Nullable String commandLine, @NotNull Charset charset) { super(process, commandLine, charset); }

  private final AnsiEscapeDecoder myAnsiEscapeDecoder = new AnsiEscapeDecoder();

  /** A subclass that takes coloured chunks gets the text split at colour codes; for the others the text passes on as it is. */
  @Override
  public void notifyTextAvailable(@NotNull String text, @NotNull Key<?> outputType) {
    // Only such subclasses get colours decoded here; the platform's handler decodes all its text.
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
