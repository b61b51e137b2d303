/*
 * Routes a running tool's output to a message processor. Each stdout chunk is parsed as a line,
 * and stderr is buffered up to a limit. On termination the processor is finished. If the process
 * failed and no messages were produced, the buffered stderr is posted as an internal error.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;

import org.jetbrains.annotations.NotNull;

public class QualityToolOutputProcessor {

  private static final Logger LOG = Logger.getInstance(QualityToolProcessHandler.class);

  static final int MAX_ERR_OUTPUT_LENGTH = 500;
  private final StringBuffer errOutput;
  private boolean errOutputTruncated;
  @NotNull
  private final QualityToolMessageProcessor myMessageProcessor;

  private int myLineCount;

  public QualityToolOutputProcessor(@NotNull QualityToolMessageProcessor messageProcessor) {
    errOutput = new StringBuffer();
    errOutputTruncated = false;
    myLineCount = 0;
    this.myMessageProcessor = messageProcessor;
  }

  public void notifyTextAvailable(String text, Key outputType) {
    if (outputType == ProcessOutputTypes.STDOUT) {
      myLineCount++;
      myMessageProcessor.parseLine(text);
    } else if (outputType == ProcessOutputTypes.STDERR) {
      processError(text);
    }
  }

  private void processError(String text) {
    if (!errOutputTruncated) {
      // Chunks are appended while the buffer is shorter than the limit, so it may pass 500. For
      // example, 490 chars plus a 30-char chunk gives 520; the next chunk sets the truncated flag
      // and is dropped, as are all later ones.
      if (errOutput.length() < MAX_ERR_OUTPUT_LENGTH) {
        errOutput.append(text);
      } else {
        errOutputTruncated = true;
      }
    }
  }

  public void notifyProcessTerminated(int exitCode) {
    try {
      // done runs first so its messages count toward the check below, and its failure text joins
      // the stderr buffer.
      myMessageProcessor.done();
    } catch (QualityToolExecutionException e) {
      processError(e.getMessage());
    }

    boolean parseError = false;
    if (exitCode != 0 &&
                    errOutput.length() > 0 &&
                    myMessageProcessor.getMessageCount() == 0 &&
                    myMessageProcessor.processStdErrMessages() &&
                    myMessageProcessor.processStdErrMessages(errOutput)) {
      parseError = true;
    }

    if (parseError) {
      // output parse failed. Post output as error
      @NlsSafe String message = errOutput.toString();
      myMessageProcessor.addInternalMessage(1, message);
    }
  }
}
