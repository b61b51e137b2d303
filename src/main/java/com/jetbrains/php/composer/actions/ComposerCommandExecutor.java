/*
 * Base class that runs one Composer command under a progress indicator and streams its output into
 * the Composer log console. Subclasses supply the command words, success and failure summaries,
 * titles and a generator that lets the log rerun the command. doRun joins the base command with
 * the parsed options, shows a shortened form in the indicator, reports statistics, prints the
 * command, and runs it through ComposerCommandRunner. Output goes through PrintingProcessListener,
 * which decodes ANSI codes into a ComposerTextListener. The default listener mirrors each fragment
 * to the log, collects it into a shared list and tails it in the indicator. After the run, success
 * may be changed by handleAfterCommandExecution and by cancellation before reportFeedback prints
 * the summary.
 */
package com.jetbrains.php.composer.actions;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.process.AnsiEscapeDecoder;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.ThrowableNotNullFunction;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.execution.ParametersListUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerUtils;
import com.jetbrains.php.composer.actions.log.ComposerLogMessageBuilder;
import com.jetbrains.php.composer.actions.log.ComposerLogService;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.composer.statistics.ComposerActionStatistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ComposerCommandExecutor {

  /**
   * Per-argument cap for the indicator text only; longer arguments are shown as "..." followed by
   * their last 25 characters.
   */
  private static final int MAX_COMMAND_ELEMENT_LENGTH = 25;

  protected final @NotNull Project myProject;
  protected final String myWorkingDir;
  protected final @Nullable String myCommandLineOptions;
  protected final @NotNull ComposerExecution myExecution;
  private final @Nullable ComposerActionStatistics myActionStatistics;
  private final boolean myReportInEventLog;
  private final boolean myIsLogCommand;

  protected ComposerCommandExecutor(@NotNull Project project,
                                    String workingDir,
                                    @Nullable String commandLineOptions,
                                    @NotNull ComposerExecution composerExecution,
                                    @Nullable ComposerActionStatistics actionStatistics,
                                    boolean reportInEventLog,
                                    boolean isLogCommand) {
    myProject = project;
    myWorkingDir = workingDir;
    myCommandLineOptions = commandLineOptions;
    myExecution = composerExecution;
    myActionStatistics = actionStatistics;
    // A log command never reports to the event log, whatever the flag says: reportInEventLog true
    // with isLogCommand true yields false.
    myReportInEventLog = reportInEventLog && !isLogCommand;
    myIsLogCommand = isLogCommand;
  }

  public abstract void execute();

  @ApiStatus.Internal
  public void doRun(@NotNull ProgressIndicator indicator) {
    // Indeterminate because the run reports no fraction of work done, only text.
    indicator.setIndeterminate(true);

    // For an untrusted project the method returns before opening the console, reporting statistics
    // or starting any process, so nothing is printed at all.
    if (ComposerUtils.isProjectUntrusted(myProject)) {
      return;
    }

    if (myIsLogCommand) {
      // Showing the console is queued on the UI thread with invokeLater; the command goes on
      // without waiting for it.
      ApplicationManager.getApplication().invokeLater(() -> {
        ComposerLogService.getInstance(myProject).getConsoleView().show(null);
      });
    }

    // Every printed command, output fragment and summary of this run goes through this builder,
    // which is bound to the indicator's modality state.
    final ComposerLogMessageBuilder builder =
      ComposerLogService.getInstance(myProject).getConsoleView().attachMessageBuilder(indicator, null, indicator.getModalityState());

    final List<String> commandArguments = getBasicCommand();

    List<String> cmdOptions;
    // With null options only the subclass's base command runs.
    if (myCommandLineOptions == null) {
      cmdOptions = Collections.emptyList();
    }
    else {
      // ParametersListUtil.parse splits on whitespace while keeping quoted groups together as one
      // argument.
      cmdOptions = ParametersListUtil.parse(myCommandLineOptions);
    }
    final List<String> command = new ArrayList<>(commandArguments.size() + cmdOptions.size());
    command.addAll(commandArguments);
    command.addAll(cmdOptions);

    StringBuilder sb = new StringBuilder();
    sb.append(PhpBundle.message("framework.composer.add.dependency.running"));
    for (String aCommandToRun : command) {
      // Example: "/home/user/project/composer.json" has 32 characters, so the first 7 are dropped
      // and it shows as "...ser/project/composer.json"; the log still gets the full command.
      if (aCommandToRun.length() > MAX_COMMAND_ELEMENT_LENGTH) {
        aCommandToRun = "..." + aCommandToRun.substring(aCommandToRun.length() - MAX_COMMAND_ELEMENT_LENGTH);
      }
      sb.append(" ").append(aCommandToRun);
    }
    final @NlsSafe String text = sb.toString();
    indicator.setText(text);
    // Statistics are optional; a null object means the run is not counted.
    if (myActionStatistics != null) {
      myActionStatistics.report(myProject);
    }

    // The unshortened command is printed together with the generator, which the log can use to
    // build a new executor and rerun it.
    builder.printCommand(StringUtil.join(command, " "), getExecutorGenerator(), myProject);

    // Synchronized because fragments are added from process event callbacks while the command
    // runs, and the list is read afterwards in reportFeedback.
    List<Pair<String, Key>> output = Collections.synchronizedList(new ArrayList<>());
    ComposerCommandRunner commandExecutor = new ComposerCommandRunner(myExecution, myProject, myWorkingDir, indicator);

    PrintingProcessListener listener = new PrintingProcessListener(createTextListener(indicator, builder, output));

    ComposerCommandRunner.ExecutionResult executionResult = commandExecutor.runCommand(command, listener);

    boolean cancelledByUser = executionResult.myProgressIndicatorCancelled;
    // Success is decided by the execution result alone; a zero exit with no output still succeeds.
    boolean success = executionResult.isSuccess();

    // Subclasses may override the outcome here, for example to treat a run as failed after
    // checking its effects.
    success = handleAfterCommandExecution(success);
    // Checked after the hook so that cancellation always wins: even if the hook returned true, a
    // cancelled indicator ends as a failure marked as cancelled.
    if (indicator.isCanceled()) {
      cancelledByUser = true;
      success = false;
    }

    reportFeedback(builder, command, success, output, executionResult.myException, cancelledByUser);
  }

  protected @NotNull ComposerTextListener createTextListener(@NotNull ProgressIndicator indicator,
                                                             @NotNull ComposerLogMessageBuilder builder,
                                                             @NotNull List<Pair<String, Key>> output) {
    return new ComposerBaseTextListener(builder, output, indicator);
  }

  protected void reportFeedback(@NotNull ComposerLogMessageBuilder builder,
                                @NotNull List<String> command,
                                boolean success,
                                List<Pair<String, Key>> output,
                                @Nullable ExecutionException exception,
                                boolean cancelledByUser) {

    NotificationType notificationType;
    final ComposerLogMessageBuilder.SummaryMessage summary;
    if (success) {
      notificationType = NotificationType.INFORMATION;
      summary = createSuccessfulSummary();
    }
    else {
      notificationType = NotificationType.ERROR;
      summary = createFailureSummary();
      // A cancelled run keeps the failure summary text but is shown as information rather than an
      // error, with a note appended.
      if (cancelledByUser) {
        notificationType = NotificationType.INFORMATION;
        summary.appendText(" Script was cancelled.");
      }
      if (exception != null) {
        summary.appendText("\n");
        // A ComposerExecutionException carries its message as text pieces; pieces with a
        // HyperlinkInfo become clickable links, the others plain text.
        if (exception instanceof ComposerExecutionException) {
          for (Pair<String, ? extends HyperlinkInfo> pair : ((ComposerExecutionException)exception).myText) {
            if (pair.second == null) summary.appendText(pair.first);
            else summary.appendLink(pair.first, pair.second);
          }
        }
        else {
          // Other exceptions contribute only their message after a line break.
          summary.appendText(exception.getMessage());
        }
      }
    }

    // The overridable method is called rather than the field, so subclasses can change whether the
    // summary reaches the event log.
    builder.printSummary(summary, success, reportInEventLog(), notificationType, myProject);
  }

  protected abstract ComposerLogMessageBuilder.SummaryMessage createSuccessfulSummary();

  protected abstract ComposerLogMessageBuilder.SummaryMessage createFailureSummary();

  protected boolean reportInEventLog() {
    return myReportInEventLog;
  }

  protected abstract @Nls String getProgressTitle();

  protected abstract @NlsSafe String getActionName();

  protected abstract @NotNull List<String> getBasicCommand();

  /**
   * Default hook: the runner's result is kept unchanged.
   */
  protected boolean handleAfterCommandExecution(boolean success) {
    return success;
  }

  protected abstract @Nullable ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException> getExecutorGenerator();

  /**
   * Concatenates the text of the captured fragments in order and drops their attribute keys; an
   * empty list gives an empty string.
   */
  public static @NotNull String createText(@NotNull List<? extends Pair<String, Key>> parts) {
    if (parts.isEmpty()) {
      return "";
    }
    StringBuilder text = new StringBuilder();
    for (Pair<String, Key> part : parts) {
      text.append(part.first);
    }
    return text.toString();
  }

  /**
   * All callbacks are serialised on LOCK, because the set type, decode, reset sequence below must
   * not interleave when stdout and stderr events arrive on different threads.
   */
  private static final class PrintingProcessListener extends ProcessAdapter {
    private final AnsiEscapeDecoder myAnsiEscapeDecoder = new AnsiEscapeDecoder();
    private final @NotNull ComposerTextListener myListener;
    private boolean firstSystemShown = false;
    private final Object LOCK = new Object();

    private PrintingProcessListener(@NotNull ComposerTextListener listener) {
      myListener = listener;
    }

    @Override
    public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
      String text = event.getText();
      synchronized (LOCK) {
        // the first system message is skipped
        if (!firstSystemShown && outputType == ProcessOutputTypes.SYSTEM) {
          firstSystemShown = true;
          return;
        }
        // The decoder's callback only receives text and attributes, so the stream type is parked
        // on the listener while this event's text is decoded, then cleared.
        myListener.setOutputType(outputType);
        myAnsiEscapeDecoder.escapeText(text, outputType, myListener);
        myListener.setOutputType(null);
      }
    }

    @Override
    public void processTerminated(@NotNull ProcessEvent event) {
      // Termination takes the same lock so it cannot be delivered while a text event is still
      // being decoded.
      synchronized (LOCK) {
        myListener.processTerminated(event);
      }
    }
  }

  /**
   * Adapts the decoder's two-argument callback to textAvailable by adding the stream type set
   * through setOutputType; processTerminated does nothing unless overridden.
   */
  public abstract static class ComposerTextListener implements AnsiEscapeDecoder.ColoredTextAcceptor {

    private Key myOutputType;

    abstract void textAvailable(@NotNull @NlsSafe String text, @NotNull Key attributes, @NotNull Key outputType);

    @Override
    public void coloredTextAvailable(@NotNull String text, @NotNull Key attributes) {
      textAvailable(text, attributes, myOutputType);
    }

    public void setOutputType(Key outputType) {
      myOutputType = outputType;
    }

    public void processTerminated(@NotNull ProcessEvent event) {
    }
  }

  /**
   * Default listener: writes each decoded fragment to the log, records it in the shared output
   * list and shows a rolling tail in the indicator's second line.
   */
  protected static class ComposerBaseTextListener extends ComposerTextListener {
    private final ComposerLogMessageBuilder myBuilder;
    private final List<? super Pair<String, Key>> myOutput;
    private final ProgressIndicator myIndicator;

    public ComposerBaseTextListener(@NotNull ComposerLogMessageBuilder builder,
                                    @NotNull List<? super Pair<String, Key>> output,
                                    @NotNull ProgressIndicator indicator) {
      myBuilder = builder;
      myOutput = output;
      myIndicator = indicator;
    }

    @Override
    void textAvailable(@NotNull @NlsSafe String text, @NotNull Key attributes, @NotNull Key outputType) {
      myBuilder.printOutputPart(text, attributes);
      myOutput.add(Pair.create(text, attributes));
      // The fragment is appended to whatever the second line already shows and the result is cut
      // to its last 60 characters: 58 shown plus a 10-character fragment gives "..." plus the last
      // 60.
      String indicatorText = StringUtil.notNullize(myIndicator.getText2()) + text;
      if (indicatorText.length() > 60) {
        indicatorText = "..." + indicatorText.substring(indicatorText.length() - 60);
      }
      myIndicator.setText2(indicatorText);
    }
  }

  /**
   * Turns a failed file lookup into an ExecutionException naming the path, so rerun generators
   * fail with a readable message instead of passing null on.
   */
  public static void checkFileExists(@NotNull String configFilePath, @Nullable VirtualFile configFile) throws ExecutionException {
    if (configFile == null) {
      throw new ExecutionException(PhpBundle.message("file.0.does.not.exist", configFilePath));
    }
  }
}
