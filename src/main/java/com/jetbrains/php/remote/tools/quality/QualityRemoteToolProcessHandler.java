/*
 * Runs a quality tool as a remote process and routes its output to a QualityToolOutputProcessor,
 * which reports results through the given message processor. Each output chunk and the final exit
 * code go to that processor; the base handler decodes the stream with the IDE's default charset.
 */
package com.jetbrains.php.remote.tools.quality;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.encoding.EncodingManager;
import com.intellij.remote.BaseRemoteProcessHandler;
import com.intellij.remote.RemoteProcess;
import com.jetbrains.php.tools.quality.QualityToolMessageProcessor;
import com.jetbrains.php.tools.quality.QualityToolOutputProcessor;

import org.jetbrains.annotations.NotNull;

public class QualityRemoteToolProcessHandler extends BaseRemoteProcessHandler<RemoteProcess> {
  private final QualityToolOutputProcessor myOutputProcessor;

  public QualityRemoteToolProcessHandler(@NotNull RemoteProcess process, 
                                         @NotNull QualityToolMessageProcessor messageProcessor, 
                                         @NotNull String commandLine) {
    super(process, commandLine, EncodingManager.getInstance().getDefaultCharset());
    myOutputProcessor = new QualityToolOutputProcessor(messageProcessor);
  }

  /**
   * Every chunk goes only to the output processor and is not passed to the base class, so the
   * tool's output is parsed there.
   */
  public void notifyTextAvailable(@NotNull String text, @NotNull Key outputType) {
    myOutputProcessor.notifyTextAvailable(text, outputType);
  }

  @Override
  protected void notifyProcessTerminated(int exitCode) {
    // The output processor gets the exit code before the base class announces termination, so
    // results are complete before termination listeners run.
    myOutputProcessor.notifyProcessTerminated(exitCode);
    super.notifyProcessTerminated(exitCode);
  }

}
