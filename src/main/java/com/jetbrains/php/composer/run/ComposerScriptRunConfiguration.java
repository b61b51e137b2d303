/*
 * Defines a PHP run configuration that runs one Composer script from a chosen composer.json.
 * getState validates the settings through checkConfiguration, resolves the JSON file on disk, and
 * hands both to createState. The state returned by createState starts the Composer process only
 * when execute is called. The process runs in the directory that holds composer.json, and its
 * output goes to a new console.
 */
package com.jetbrains.php.composer.run;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.execution.ParametersListUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.ComposerJsonForm;
import com.jetbrains.php.composer.ComposerUtils;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.run.PhpRunConfiguration;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerScriptRunConfiguration extends PhpRunConfiguration<ComposerScriptRunConfigurationSettings> {
  protected ComposerScriptRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory, @NotNull String name) {
    super(project, factory, name);
  }

  @NotNull
  @Override
  protected ComposerScriptRunConfigurationSettings createSettings() {
    ComposerScriptRunConfigurationSettings settings = new ComposerScriptRunConfigurationSettings();
    // New configurations default to the Composer config path held by ComposerDataService, so the
    // JSON path starts prefilled.
    settings.setPathToComposerJson(ComposerDataService.getInstance(getProject()).getConfigPath());
    return settings;
  }

  @NotNull
  @Override
  public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return new ComposerScriptRunConfigurationEditor(getProject());
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    ComposerScriptRunConfigurationSettings settings = getSettings();

    // The path is validated first, so a bad path is reported even when the script name is also
    // missing.
    ValidationInfo pathValidationInfo = ComposerJsonForm.validateComposerJsonPath(settings.getPathToComposerJson(), null, getProject());
    if (pathValidationInfo != null) {
      throw new RuntimeConfigurationError(pathValidationInfo.message);
    }

    if (StringUtil.isEmpty(settings.getScript())) {
      throw new RuntimeConfigurationError(PhpBundle.message("framework.composer.run.script.missing"));
    }
  }

  @Override
  @Nullable
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException {
    try {
      // Runs the same checks the editor shows and turns a configuration error into an
      // ExecutionException, so the launch fails with that message.
      checkConfiguration();
    }
    catch (RuntimeConfigurationException exception) {
      throw new ExecutionException(exception.getMessage());
    }

    ComposerScriptRunConfigurationSettings settings = getSettings();
    String configFilePath = settings.getPathToComposerJson();
    // Passing true allows a refresh during the lookup, so a composer.json written outside the IDE
    // can still be found.
    VirtualFile configFile = VfsUtil.findFileByIoFile(new File(configFilePath), true);
    if (configFile == null) {
      throw new ExecutionException(PhpBundle.message("framework.composer.file.0.is.not.found", configFilePath));
    }

    return createState(settings, configFile);
  }

  @NotNull
  public RunProfileState createState(@NotNull ComposerScriptRunConfigurationSettings settings, @NotNull VirtualFile configFile) {
    return new RunProfileState() {

      @Override
      public ExecutionResult execute(Executor executor, @NotNull ProgramRunner<?> runner)
        throws ExecutionException {
        Project project = getProject();
        // Returning null here or below starts no process; scripts are never run for a project that
        // ComposerUtils reports as untrusted.
        if (ComposerUtils.isProjectUntrusted(project)) {
          return null;
        }

        ComposerDataService service = ComposerDataService.getInstance(project);
        // If the service's check returns false, the run stops with no result.
        if (!service.askForValidConfigurationIfNeeded()) return null;

        List<String> command = collectCommand(settings);
        ComposerExecution execution = service.getComposerExecution();
        // The description is the command elements joined by single spaces; for example, elements a
        // and b give "a b".
        String processDescription = StringUtil.join(command, " ");
        // configFile was found as an existing file in getState, so its parent is the folder
        // holding composer.json, which becomes the working directory.
        String workingDirectory = configFile.getParent().getPath();
        ProcessHandler handler = execution.createProcessHandler(project, workingDirectory, command, processDescription);
        ConsoleViewImpl console = new ConsoleViewImpl(project, true);
        // The console is attached to the handler before the result is returned, so process output
        // is captured from the start.
        console.attachToProcess(handler);
        return new DefaultExecutionResult(console, handler);
      }
    };
  }

  @NotNull
  private static List<String> collectCommand(@NotNull ComposerScriptRunConfigurationSettings settings) {
    String parameters = settings.getCommandLineParameters();
    // Null parameters give an empty option list. Otherwise ParametersListUtil.parse splits the
    // string like a command line, so a quoted argument containing a space stays one option.
    List<String> options = parameters == null ? Collections.emptyList() : ParametersListUtil.parse(parameters);
    return ComposerUtils.getRunScriptCommand(settings.getScript(), options);
  }
}
