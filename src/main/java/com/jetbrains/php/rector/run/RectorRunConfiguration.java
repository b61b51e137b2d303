/*
 * Defines a PHP run configuration that runs Rector as a dry run and turns its JSON output into IDE
 * change objects. On execution it starts the process from the project directory, shows output in a
 * console wrapped to add a changes tab, and captures stdout and stderr. When a process that was
 * not cancelled ends, each entry in "file_diffs" gets its diff headers rewritten to a/ and b/
 * paths, and the patches are parsed, matched to project files and published on the
 * RectorChangesListener topic. A JSON or patch parse failure becomes an error notification
 * instead.
 */
package com.jetbrains.php.rector.run;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.CapturingProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.lang.javascript.modules.ConsoleProgress;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.diff.impl.patch.FilePatch;
import com.intellij.openapi.diff.impl.patch.PatchReader;
import com.intellij.openapi.diff.impl.patch.PatchSyntaxException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.vcs.changes.patch.AbstractFilePatchInProgress;
import com.intellij.openapi.vcs.changes.patch.MatchPatchPaths;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.rector.RectorBundle;
import com.jetbrains.php.rector.RectorChangesListener;
import com.jetbrains.php.rector.RectorExecutor;
import com.jetbrains.php.rector.RectorFileDiffInfo;
import com.jetbrains.php.run.PhpRunConfiguration;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

public class RectorRunConfiguration extends PhpRunConfiguration<RectorRunConfigurationOptions> {
  private static final Logger LOG = Logger.getInstance(RectorRunConfiguration.class);
  /**
   * Shared result returned when the JSON has no "file_diffs" key.
   */
  private static final RectorFileDiffInfo[] EMPTY_RECTOR_DIFF_ARRAY = {};
  /**
   * Standard unified diff header prefixes; they replace Rector's "--- Original" and "+++ New"
   * markers so the patch reader can find file paths.
   */
  @NonNls private static final String UNIFIED_DIFF_BEFORE_PREFIX = "--- ";
  @NonNls private static final String UNIFIED_DIFF_AFTER_PREFIX = "+++ ";

  protected RectorRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory, @Nullable String name) {
    super(project, factory, name);
  }

  @Override
  @NotNull
  protected RectorRunConfigurationOptions createSettings() {
    return getOptions();
  }

  @Override
  @NotNull
  protected RectorRunConfigurationOptions getOptions() {
    // The base class creates options from the class the factory declares, which is why this cast
    // holds.
    return (RectorRunConfigurationOptions)super.getOptions();
  }

  @NotNull
  @Override
  public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return new RectorConfigurationSettingsEditor(getProject(), getOptions());
  }

  @Nullable
  @Override
  public String suggestedName() {
    // For paths ["src/Foo.php", "lib", "tests"] the name is built from "Foo.php" and 2 more paths;
    // a single path gives just "Foo.php"; no paths gives null.
    List<String> paths = getOptions().getPathsToProcess();
    if (!paths.isEmpty()) {
      String firstPath = paths.get(0);
      if (paths.size() > 1) {
        return RectorBundle.message("rector.run.multiple.paths", PathUtil.getFileName(firstPath), paths.size() - 1);
      }
      return PathUtil.getFileName(firstPath);
    }
    return null;
  }

  @Nullable
  @Override
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) {
    return new RunProfileState() {
      @NotNull
      @Override
      public ExecutionResult execute(Executor executor, @NotNull ProgramRunner<?> runner) throws ExecutionException {
        Project project = environment.getProject();
        VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
        // Rector is run from the project's directory, so one is required here; the assert checks
        // this only when assertions are enabled.
        assert projectDir != null;
        RectorExecutor rectorExecutor = new RectorExecutor(projectDir.getPath());
        ProcessHandler processHandler = rectorExecutor.createDryRunRectorHandler(project, RectorRunConfiguration.this, getOptions());
        // The capturing adapter collects stdout and stderr while the process runs, so getOutput()
        // holds the full text once it terminates.
        processHandler.addProcessListener(new CapturingProcessAdapter() {
          @Override
          public void startNotified(@NotNull ProcessEvent event) {
            super.startNotified(event);
            LOG.debug("start notified");
          }

          @Override
          public void processTerminated(@NotNull ProcessEvent event) {
            ProcessOutput output = getOutput();

            LOG.debug("process terminated with exit code = " + event.getExitCode());
            if (!output.getStderr().isEmpty()) {
              LOG.debug("stderr = " + output.getStderr());
            }

            if (output.isCancelled()) {
              // do not push any notifications for explicitly terminated processes
              return;
            }

            try {
              LOG.debug("stdout = " + output.getStdout());
                // If stdout has no "file_diffs", this is an empty list and it is still published,
                // so subscribers get an empty change set.
                List<AbstractFilePatchInProgress.PatchChange> changes = parseChanges(project, output);
              LOG.debug("publish rector changes");
              project.getMessageBus()
                .syncPublisher(RectorChangesListener.TOPIC)
                .setRectorChanges(changes);
            }
            catch (JsonProcessingException | PatchSyntaxException e) {
              LOG.debug(e);
              String stderr = output.getStderr();
              // For stderr "PHP Warning" and exception message "Unexpected token", the
              // notification reads "PHP Warning; Unexpected token".
              String errorMessage = stderr.isEmpty() ? e.getMessage() : stderr + "; " + e.getMessage();
              sendErrorNotification(project, errorMessage);
            }
          }
        });

        ConsoleViewImpl console = new ConsoleViewImpl(project, false);
        console.attachToProcess(processHandler);
        // The console is attached before returning, so output from the very start of the process
        // is shown, with a progress indicator installed on it.
        ConsoleProgress.install(console, processHandler);
        return new DefaultExecutionResult(new RectorExecutionConsoleWrapper(project, console), processHandler);
      }
    };
  }

  @VisibleForTesting
  @NotNull
  public static List<AbstractFilePatchInProgress.PatchChange> parseChanges(Project project, ProcessOutput output) throws JsonProcessingException,
                                                                                                                          PatchSyntaxException {
    // Three stages run in order: JSON to per-file diffs, diffs to file patches, patches to changes
    // matched in the project. Either parse stage may throw, and nothing is returned partly done.
    RectorFileDiffInfo[] fileDiffs = getFileDiffs(output);
    List<FilePatch> patches = parseFilePatches(fileDiffs);
    return getChanges(project, patches);
  }

  @NotNull
  private static List<AbstractFilePatchInProgress.PatchChange> getChanges(Project project, List<FilePatch> patches) {
    // Resolves each patch's a/ and b/ paths against the project's files; each matched patch then
    // yields one change.
    List<? extends AbstractFilePatchInProgress<?>> matchedPatches = new MatchPatchPaths(project).execute(patches, true);

    return ContainerUtil.map(matchedPatches, AbstractFilePatchInProgress::getChange);
  }

  private static List<FilePatch> parseFilePatches(RectorFileDiffInfo[] fileDiffs) throws PatchSyntaxException {
    List<String> rawPatches = ContainerUtil.map(fileDiffs, RectorRunConfiguration::toIntellijCompatiblePatch);
    // All per-file diffs are joined with no separator into one text, so a single reader parses
    // them as one multi-file patch.
    PatchReader patchReader = new PatchReader(String.join("", rawPatches));
    patchReader.parseAllPatches();

    return patchReader.getAllPatches();
  }

  private static RectorFileDiffInfo[] getFileDiffs(ProcessOutput output) throws JsonProcessingException {
    ObjectMapper mapper = new ObjectMapper();
    // Stdout must be one JSON document; any other text throws JsonProcessingException, which the
    // caller turns into a notification.
    JsonNode jsonNode = mapper.readTree(output.getStdout());
    if (!jsonNode.has("file_diffs")) {
       return EMPTY_RECTOR_DIFF_ARRAY;
    }

    return mapper.treeToValue(jsonNode.path("file_diffs"), RectorFileDiffInfo[].class);
  }
  @NotNull
  private static String toIntellijCompatiblePatch(@NotNull RectorFileDiffInfo diffInfo) {
    String originalDiff = diffInfo.diff;
    // For file "src/Foo.php", "--- Original" becomes "--- a/src/Foo.php" and "+++ New" becomes
    // "+++ b/src/Foo.php"; replace changes every occurrence in the diff.
    String patchedDiff = originalDiff.replace("--- Original", UNIFIED_DIFF_BEFORE_PREFIX + "a/" + diffInfo.file);
    patchedDiff = patchedDiff.replace("+++ New", UNIFIED_DIFF_AFTER_PREFIX + "b/" + diffInfo.file);

    return patchedDiff;
  }

  private static void sendErrorNotification(@NotNull Project project, @NlsContexts.NotificationContent String errorMessage) {
    Notification errorNotification = new Notification(
      "RectorRunError",
      RectorBundle.message("notification.rector.run.error"),
      errorMessage,
      NotificationType.ERROR
    );
    // The error is shown in the "RectorRunError" notification group for this project.
    Notifications.Bus.notify(errorNotification, project);
  }
}
