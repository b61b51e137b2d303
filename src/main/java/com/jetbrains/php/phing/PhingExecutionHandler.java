/*
 * Runs a Phing build for a build file as a background task and reports how it ended. The public
 * runBuild saves open documents and prepares an output view. It then builds the command line: an
 * optional PHP interpreter, the Phing path, -f with the build file, the user's options and -D
 * properties with macros expanded, and the target. Finally it queues a backgroundable task. The
 * private runBuild starts the process in the build file's directory, and processRunningPhing
 * attaches a listener that scans output for the BUILD FAILED and BUILD FINISHED markers, then
 * reports a result code and refreshes content roots on exit. CheckCancelTask polls the progress
 * indicator and kills the process tree once the user cancels.
 */
package com.jetbrains.php.phing;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunCanceledByUserException;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.OSProcessUtil;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.process.ScriptRunnerUtil;
import com.intellij.execution.util.ExecutionErrorDialog;
import com.intellij.history.LocalHistory;
import com.intellij.ide.macro.Macro;
import com.intellij.ide.macro.MacroManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.newvfs.RefreshQueue;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.jetbrains.php.phing.phpDependent.PhingCustomElementsRegistry;
import com.jetbrains.php.phing.ui.output.PhingBuildMessageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhingExecutionHandler {
  private static final Logger LOG = Logger.getInstance(PhingExecutionHandler.class);
  @NonNls private static final String BUILD_FAILED_MESSAGE = "BUILD FAILED";
  @NonNls private static final String BUILD_FINISHED_MESSAGE = "BUILD FINISHED";

  private PhingExecutionHandler() {
  }

  public static void runBuild(final PhingBuildFile buildFile,
                              @Nullable final String target,
                              @Nullable final PhingBuildMessageView buildMessageViewToReuse,
                              @NotNull final PhingBuildListener phingBuildListener,
                              @NotNull final DataContext context) {
    // Writes unsaved editor contents to disk so the external Phing process reads the current build
    // file.
    FileDocumentManager.getInstance().saveAllDocuments();
    final PhingBuildMessageView messageView;
    try {
      messageView = prepareMessageView(buildMessageViewToReuse, buildFile, target);
    }
    catch (RunCanceledByUserException e) {
      // When no output view can be obtained the build is dropped silently, and the listener is
      // never told about it.
      return;
    }

    @NonNls final List<String> commands = new ArrayList<>();

    final String phingPath = PhingStateService.getInstance(buildFile.getProject()).getPhingPath();
    // The Phing path is expected to have been validated by the caller before a build is started.
    LOG.assertTrue(!PhingStateService.isPhingPathInvalid(phingPath));

    // A path that cannot be executed directly is run as a script: the PHP command goes first and
    // the Phing path becomes its argument.
    if (!PhingStateService.isPhingPathExecutable(phingPath)) {
      commands.add(PhingCustomElementsRegistry.findPhpCommand(buildFile.getProject()));
    }

    commands.add(phingPath);
    commands.add("-f");

    commands.add(buildFile.getFile().getPath());

    // Entries before this index (interpreter, Phing path, -f, build file path) are never
    // macro-expanded; only user options and properties are.
    final int optionsFirstIndex = commands.size();

    // split options and properties
    final String commandLineOptions = buildFile.getCommandLineOptions();
    // Example: the options -logger "a b" give the two entries -logger and a b.
    splitParameters(commands, commandLineOptions);

    for (int i = optionsFirstIndex; i < commands.size(); i++) {
      commands.set(i, resolveMacros(commands.get(i), false, context));
    }

    // Property values get the first expansion pass here and then, as whole -Dname=value entries,
    // the second pass below.
    for (final PhingBuildFileProperty property : buildFile.getCommandLineProperties()) {
      commands.add("-D" + property.getName() + "=" + resolveMacros(property.getValue(), false, context));
    }

    // The second pass uses the other firstQueueExpand mode over every option and property entry
    // appended so far.
    for (int i = optionsFirstIndex; i < commands.size(); i++) {
      commands.set(i, resolveMacros(commands.get(i), true, context));
    }

    // With a null target no target argument is passed to Phing.
    if (target != null) {
      commands.add(target);
    }

    new Task.Backgroundable(buildFile.getProject(), PhingBundle.message("phing.build.progress.dialog.title"), true) {
      @Override
      public void run(@NotNull final ProgressIndicator indicator) {
        try {
          // The commands list is handed over to the background thread and mutated there, so it is
          // built completely before the task is queued.
          PhingExecutionHandler.runBuild(indicator, messageView, buildFile, phingBuildListener, commands);
        }
        catch (Throwable e) {
          // Any unexpected failure is logged and reported with code 2, the same code used for a
          // BUILD FAILED result.
          LOG.error(e);
          phingBuildListener.buildFinished(2);
        }
      }
    }.queue();
  }

  @Nullable
  private static String resolveMacros(final String commandWithMacros, final boolean firstQueueExpand, final DataContext dataContext) {
    // If macro expansion is cancelled, the text is used unexpanded rather than aborting the build.
    try {
      return MacroManager.getInstance().expandMacrosInString(commandWithMacros, firstQueueExpand, dataContext);
    }
    catch (Macro.ExecutionCancelledException e) {
      return commandWithMacros;
    }
  }

  /**
   * split string by space, honoring quotes. remove quotes
   */
  public static void splitParameters(final List<? super String> commands, final String commandLineOptions) {
    // Empty or whitespace-only options add nothing. The split keeps the quote characters, so they
    // are removed afterwards, e.g. -Dx='a b' becomes the single entry -Dx=a b.
    if (!StringUtil.isEmptyOrSpaces(commandLineOptions)) {
      final List<String> options = StringUtil.splitHonorQuotes(commandLineOptions, ' ');
      for (String option : options) {
        // remove quotes
        option = option.replaceAll("\"", "").replaceAll("'", "");
        commands.add(option);
      }
    }
  }

  /**
   * Runs on the background task's thread and blocks it until the Phing process ends.
   */
  private static void runBuild(final ProgressIndicator progress,
                               @NotNull final PhingBuildMessageView errorView,
                               @NotNull final PhingBuildFile buildFile,
                               @NotNull final PhingBuildListener phingBuildListener,
                               final List<String> commands) {
    final Project project = buildFile.getProject();

    final long startTime = new Date().getTime();

    // The local history label records the project state from before the build changes any files.
    LocalHistory.getInstance()
      .putSystemLabel(buildFile.getProject(), PhingBundle.message("phing.build.local.history.label", buildFile.getName()));
    final OSProcessHandler handler;
    try {
      // The first entry becomes the executable (the PHP interpreter or Phing itself) and the rest
      // become its arguments; the working directory is the build file's folder.
      final String exePath = commands.remove(0);
      handler = ScriptRunnerUtil.execute(exePath, buildFile.getFile().getParent().getPath(), null, ArrayUtilRt.toStringArray(commands));
    }
    catch (final ExecutionException e) {
      // This code is off the UI thread, so the error dialog is shown via invokeLater; the listener
      // still gets failure code 2.
      ApplicationManager.getApplication().invokeLater(() -> ExecutionErrorDialog.show(e, PhingBundle.message(
        "could.not.start.process.error.dialog.title"), project));
      phingBuildListener.buildFinished(2);
      return;
    }

    // The output listener must be attached before startNotify, otherwise early output and the
    // markers in it could be missed.
    processRunningPhing(progress, handler, errorView, buildFile, startTime, phingBuildListener);

    handler.startNotify();

    // Waiting keeps the background task, and its progress indicator, alive for the whole build.
    handler.waitFor();
  }

  private static void processRunningPhing(final ProgressIndicator progress,
                                          final OSProcessHandler handler,
                                          final PhingBuildMessageView errorView,
                                          final PhingBuildFile buildFile,
                                          final long startTime,
                                          final PhingBuildListener phingBuildListener) {
    final Project project = buildFile.getProject();

    final StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
    // There may be no status bar for the project, e.g. with no open frame, so the message is
    // optional.
    if (statusBar != null) {
      statusBar.setInfo(PhingBundle.message("phing.build.started.status.message"));
    }

    final CheckCancelTask checkCancelTask = new CheckCancelTask(progress, handler);
    // Cancellation polling starts at once and is stopped by the listener when the process
    // terminates.
    checkCancelTask.start(0);

    errorView.setProcessHandler(handler);

    // Three states: null means no marker seen, true means BUILD FINISHED, false means BUILD FAILED
    // on stderr. A later marker overwrites an earlier one.
    final Ref<Boolean> buildFinishedSuccessfully = new Ref<>();
    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(@NotNull final ProcessEvent event, @NotNull final Key outputType) {
        // A failure counts only on stderr, while BUILD FINISHED counts on any stream.
        if (ProcessOutputTypes.STDERR == outputType && event.getText().contains(BUILD_FAILED_MESSAGE)) {
          buildFinishedSuccessfully.set(false);
        }
        else if (event.getText().contains(BUILD_FINISHED_MESSAGE)) {
          buildFinishedSuccessfully.set(true);
        }
      }

      @Override
      public void processTerminated(@NotNull final ProcessEvent event) {
        checkCancelTask.cancel();
        final long buildTime = new Date().getTime() - startTime;
        // Reports the build as cancelled only if the progress indicator was cancelled, along with
        // the elapsed milliseconds and the process exit code.
        errorView.buildFinished(progress != null && progress.isCanceled(), buildTime, event.getExitCode());
        // Codes passed to the listener: 0 means finished, 2 means failed, 1 means no marker, e.g.
        // when the process was killed before printing one.
        if (buildFinishedSuccessfully.get() == Boolean.TRUE) {
          phingBuildListener.buildFinished(0);
        }
        else if (buildFinishedSuccessfully.get() == Boolean.FALSE) {
          phingBuildListener.buildFinished(2);
        }
        else if (buildFinishedSuccessfully.get() == null) {
          phingBuildListener.buildFinished(1);
        }
        // An asynchronous recursive refresh of all content roots makes files produced by the build
        // visible in the IDE.
        RefreshQueue.getInstance()
          .refresh(true, true, null, ProjectRootManager.getInstance(buildFile.getProject()).getContentRoots());
      }
    });
  }

  /**
   * Reschedules itself every 50 ms until cancelled or until the user cancels the progress. The
   * flag is volatile because cancel is called from the process listener's thread while run
   * executes on the scheduler thread.
   */
  static final class CheckCancelTask implements Runnable {
    private final ProgressIndicator myProgressIndicator;
    private final OSProcessHandler myProcessHandler;
    private volatile boolean myCanceled;

    CheckCancelTask(final ProgressIndicator progressIndicator, final OSProcessHandler process) {
      myProgressIndicator = progressIndicator;
      myProcessHandler = process;
    }

    public void cancel() {
      myCanceled = true;
    }

    @Override
    public void run() {
      // Once cancelled, the task neither checks nor reschedules, which ends the polling loop.
      if (!myCanceled) {
        try {
          myProgressIndicator.checkCanceled();
          start(50);
        }
        catch (ProcessCanceledException e) {
          // Killing the process leads to processTerminated, which sets the cancel flag; no further
          // run is scheduled from here.
          OSProcessUtil.killProcessTree(myProcessHandler.getProcess());
        }
      }
    }

    public void start(final long delay) {
      AppExecutorUtil.getAppScheduledExecutorService().schedule(this, delay, TimeUnit.MILLISECONDS);
    }
  }

  /**
   * Gives back a view ready for a new build: a reused view is cleared, otherwise a new one is
   * opened. A null result is turned into RunCanceledByUserException, which the caller treats as a
   * silent abort.
   */
  private static PhingBuildMessageView prepareMessageView(final PhingBuildMessageView buildMessageViewToReuse,
                                                          final PhingBuildFile buildFile,
                                                          @Nullable final String target) throws RunCanceledByUserException {
    final PhingBuildMessageView messageView;
    if (buildMessageViewToReuse != null) {
      messageView = buildMessageViewToReuse;
      messageView.emptyAll();
    }
    else {
      messageView = PhingBuildMessageView.openBuildMessageView(buildFile.getProject(), buildFile, target);
      if (messageView == null) {
        throw new RunCanceledByUserException();
      }
    }
    return messageView;
  }
}
