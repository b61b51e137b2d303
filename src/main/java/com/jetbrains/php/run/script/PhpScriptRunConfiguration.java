/*
 * Defines the run configuration for a single PHP script, with its persisted settings, validation
 * and command building. Settings holds the script path, the script parameters and the shared
 * command-line settings, and blank strings are stored as null. The path is converted when the
 * settings are read from disk and again before they are written, and the refactoring listener
 * keeps it current when files move. fillCommandSettings turns the settings into the command that
 * PhpScriptDebugRunner starts. Interpreter lookup is delegated to that runner, so validation and
 * execution resolve the same interpreter.
 */
package com.jetbrains.php.run.script;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.LocatableConfiguration;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.util.ProgramParametersConfigurator;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Property;
import com.intellij.util.xmlb.annotations.Transient;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.run.PhpCommandLineRunConfiguration;
import com.jetbrains.php.run.PhpCommandLineSettings;
import com.jetbrains.php.run.PhpExecutionUtil;
import com.jetbrains.php.run.PhpRefactoringListenerRunConfiguration;
import com.jetbrains.php.run.PhpRunConfigurationSettings;
import com.jetbrains.php.run.PhpRunUtil;
import com.jetbrains.php.util.PhpConfigurationUtil;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpScriptRunConfiguration extends PhpCommandLineRunConfiguration<PhpScriptRunConfiguration.Settings> implements LocatableConfiguration {

  public static class Settings implements PhpRunConfigurationSettings {

    private String myPath = null;
    private String myScriptParameters = null;

    private PhpCommandLineSettings myCommandLineSettings = new PhpCommandLineSettings();

    @Attribute("path")
    @Nullable
    @NlsSafe
    public String getPath() {
      return myPath;
    }

    public void setPath(@Nullable String path) {
      // nullize stores an empty string as null, so the emptiness checks and serialization treat ""
      // the same as an unset path.
      myPath = StringUtil.nullize(path);
    }

    @Attribute("scriptParameters")
    @Nullable
    public String getScriptParameters() {
      return myScriptParameters;
    }

    public void setScriptParameters(@NotNull String scriptParameters) {
      myScriptParameters = StringUtil.nullize(scriptParameters);
    }

    /**
     * Without a surrounding tag, the command-line settings are written inline in the configuration
     * element rather than in a nested element.
     */
    @Property(surroundWithTag = false)
    @NotNull
    public PhpCommandLineSettings getCommandLineSettings() {
      return myCommandLineSettings;
    }

    public void setCommandLineSettings(@NotNull PhpCommandLineSettings commandLineSettings) {
      myCommandLineSettings = commandLineSettings;
    }

    @Override
    @Nullable
    public String getWorkingDirectory() {
      // The working directory lives inside the command-line settings, so these accessors only
      // delegate to them.
      return myCommandLineSettings.getWorkingDirectory();
    }

    @Override
    @Transient
    public void setWorkingDirectory(@Nullable String workingDirectory) {
      myCommandLineSettings.setWorkingDirectory(workingDirectory);
    }
  }

  public PhpScriptRunConfiguration(Project project, ConfigurationFactory configurationFactory, String name) {
    super(project, configurationFactory, name);
  }

  @Override
  @NotNull
  protected Settings createSettings() {
    return new Settings();
  }

  @Override
  protected void fixSettingsAfterDeserialization(@NotNull Settings settings) {
    // Deserialization and serialization of the path must remain inverse to each other, or the path
    // changes on each save and load.
    settings.setPath(PhpConfigurationUtil.deserializePath(settings.getPath()));
  }

  @Override
  protected void fixSettingsBeforeSerialization(@NotNull Settings settings) {
    settings.setPath(PhpConfigurationUtil.serializePath(settings.getPath()));
  }

  @Override
  public @NotNull SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return new PhpScriptRunConfigurationEditor(getProject());
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    Settings params = getSettings();
    String path = params.getPath();

    PhpInterpreter interpreter = getInterpreter(getProject());

    // Because && binds tighter than ||, the error fires for an empty path, or for a path with no
    // local file when the interpreter is missing or local; with a remote interpreter,
    // "/srv/app/run.php" passes even if it does not exist locally.
    if (StringUtil.isEmpty(path) || PhpRunUtil.findFile(path) == null && (interpreter == null || !interpreter.isRemote())) {
      throw new RuntimeConfigurationError(PhpBundle.message("validation.value.is.not.specified.or.invalid", "file"));
    }

    // The interpreter name comes from the same command-line settings that are being checked.
    PhpRunUtil.checkCommandLineSettings(getProject(), params.getCommandLineSettings(), getSettings().getCommandLineSettings().getInterpreterSettings().getInterpreterName());
  }

  @Override
  public boolean isGeneratedName() {
    return PhpRunUtil.isGeneratedName(this);
  }


  @Override
  public void fillCommandSettings(@NotNull Map<String, String> env, @NotNull PhpCommandSettings command)
    throws ExecutionException {

    Settings settings = getSettings();
    String path = settings.getPath();
    // checkConfiguration rejects a null path, so this assertion relies on the configuration having
    // been validated before the command is filled.
    assert path != null;

    // The script's parent directory is passed as the default working directory, for example
    // "/app/bin/run.php" gives "/app/bin".
    String defaultWorkingDir = PathUtil.getParentPath(path);

    command.setScript(path, true);
    command.importCommandLineSettings(settings.getCommandLineSettings(), defaultWorkingDir);

    command.addEnvs(env);

    // Macros in the parameter string are expanded first, and the result is split into separate
    // arguments that follow the script.
    command.addArguments(ProgramParametersConfigurator.expandMacrosAndParseParameters(settings.getScriptParameters()));
  }

  @Override
  protected Filter[] getConsoleMessageFilters(@NotNull Project project, @NotNull PhpPathMapper pathMapper) {
    return PhpExecutionUtil.getConsoleMessageFilters(project, pathMapper);
  }

  @Override
  public String suggestedName() {
    String path = getSettings().getPath();

    // Only the file name is suggested, for example "/app/bin/run.php" gives "run.php"; an empty or
    // null path yields null.
    return StringUtil.isNotEmpty(path) ? PathUtil.getFileName(path) : null;
  }

  @Override
  protected @NotNull List<PhpRefactoringListenerRunConfiguration.PhpRefValue<String>> getPathsToUpdate() {
    // The path is added to the inherited list so that renaming or moving the script can rewrite it
    // through this getter and setter pair.
    final List<PhpRefactoringListenerRunConfiguration.PhpRefValue<String>> toUpdate = super.getPathsToUpdate();

    toUpdate.add(new PhpRefactoringListenerRunConfiguration.PhpRefValue<String>() {
      public @Nullable String getValue() {
        return getSettings().getPath();
      }

      public void setValue(@Nullable final String newValue) {
        getSettings().setPath(newValue);
      }
    });

    return toUpdate;
  }

  @Override
  protected PhpInterpreter getInterpreter(Project project) {
    // Uses the same lookup as the debug runner, so validation and debugging pick the same
    // interpreter.
    return PhpScriptDebugRunner.getInterpreter(project, getSettings().getCommandLineSettings());
  }
}
