/*
 * Runs a quality tool as an OS process and forwards its output and exit code to a
 * QualityToolOutputProcessor built around the given message processor. ANSI escape sequences are
 * decoded first, so the processor gets plain text chunks tagged with the stream type the text
 * arrived on.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.AnsiEscapeDecoder;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NotNull;

public class QualityToolProcessHandler extends OSProcessHandler {

  private final QualityToolOutputProcessor myOutputProcessor;
  private final AnsiEscapeDecoder myAnsiEscapeDecoder = new AnsiEscapeDecoder();

  public QualityToolProcessHandler(@NotNull GeneralCommandLine commandLine,
                                   @NotNull QualityToolMessageProcessor messageProcessor
  ) throws ExecutionException {
    super(commandLine);
    myOutputProcessor = new QualityToolOutputProcessor(messageProcessor);
  }

  /**
   * Wraps a process that the caller has already started, with commandTitle passed to the base
   * handler.
   */
  public QualityToolProcessHandler(@NotNull Process process, @NotNull QualityToolMessageProcessor messageProcessor, @NotNull String commandTitle) {
    super(process, commandTitle);
    myOutputProcessor = new QualityToolOutputProcessor(messageProcessor);
  }

  @Override
  public void notifyTextAvailable(@NotNull final String text, @NotNull final Key outputType) {
    // Decoded attributes are dropped, and each chunk is forwarded with the outputType the whole
    // text arrived with.
    myAnsiEscapeDecoder.escapeText(text, outputType, (chunk, attributes) -> myOutputProcessor.notifyTextAvailable(chunk, outputType));
  }

  @Override
  protected void notifyProcessTerminated(int exitCode) {
    // The output processor learns of termination before the base class notifies the handler's
    // other listeners.
    myOutputProcessor.notifyProcessTerminated(exitCode);
    super.notifyProcessTerminated(exitCode);
  }
}
