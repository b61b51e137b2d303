/*
 * Assembles the PhpCommandSettings used to launch a project's PHP interpreter, either the project
 * default or one passed in. Callers set the debug flags through the fluent methods and then call
 * build, which makes remote or local settings, applies the custom ini, adds the debugger's zend
 * extension and debug options when asked, and finally appends the interpreter's own configuration
 * options. The static validate methods run the same interpreter and binary checks but return the
 * first error as a message instead of throwing. findPhpBinary is shared by local building and
 * validation.
 */
package com.jetbrains.php.config.commandLine;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.interpreters.PhpConfigurationOptionData;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.debug.PhpDebugExtension;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.run.PhpConfigurationOption;
import com.jetbrains.php.run.PhpRunUtil;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCommandSettingsBuilder {
  @Deprecated(forRemoval = true)
  public static final String INTERPRETER_NOT_FOUND_ERROR = "Interpreter is not specified or invalid.";
  /**
   * Copies only the name and value of each interpreter option; build applies it to the whole list
   * as its last step.
   */
  private static final Function<PhpConfigurationOptionData, PhpConfigurationOption> CONFIGURATION_OPTION_ADAPTER =
    configurationOption -> new PhpConfigurationOption(configurationOption.getName(), configurationOption.getValue());
  protected final @NotNull Project myProject;
  /**
   * Null when the project has no default interpreter; build rejects that case before anything else
   * runs.
   */
  protected final @Nullable PhpInterpreter myInterpreter;
  /**
   * Read only by build, so any flag changes must come before that call.
   */
  private boolean myLoadDebugExtension = false;
  private boolean myStartDebugger = false;

  public PhpCommandSettingsBuilder(@NotNull Project project) {
    this.myProject = project;
    this.myInterpreter = PhpProjectConfigurationFacade.getInstance(project).getInterpreter();
  }

  public PhpCommandSettingsBuilder(@NotNull Project project, @NotNull PhpInterpreter interpreter) {
    this.myProject = project;
    this.myInterpreter = interpreter;
  }

  /**
   * Sets only the load flag, so build adds the zend extension but never the debug configuration
   * options.
   */
  public @NotNull PhpCommandSettingsBuilder loadDebugExtension() {
    myLoadDebugExtension = true;
    return this;
  }

  /**
   * Passing false clears both flags, undoing an earlier loadDebugExtension call; the last call
   * wins.
   */
  public @NotNull PhpCommandSettingsBuilder loadAndStartDebug(boolean startDebug) {
    myLoadDebugExtension = startDebug;
    myStartDebugger = startDebug;
    return this;
  }

  public @NotNull PhpCommandSettingsBuilder loadAndStartDebug() {
    return loadAndStartDebug(true);
  }

  /**
   * Fails with an ExecutionException when there is no interpreter, when remote support is
   * unavailable, or when a local binary cannot be found.
   */
  public @NotNull PhpCommandSettings build() throws ExecutionException {
    if (myInterpreter == null) {
      throw new ExecutionException(getInterpreterNotFoundError());
    }

    // Remote settings come from the remote interpreter manager; local ones are built from the
    // binary found under the interpreter home.
    PhpCommandSettings result = myInterpreter.isRemote() ? createRemoteSettings() : createLocalSettings();

    String customIni = myInterpreter.getCustomIni();
    if (StringUtil.isNotEmpty(customIni)) {
      result.setCustomIni(customIni);
    }

    // Without a debugger id the whole debug section is skipped, even if the load flag is set.
    if (myLoadDebugExtension && StringUtil.isNotEmpty(myInterpreter.getDebuggerId())) {
      String debuggerExtension = myInterpreter.getDebuggerExtension();
      if (StringUtil.isNotEmpty(debuggerExtension)) {
        result.addOption(PhpConfigurationOption.createZendExtensionOption(debuggerExtension).getText());
      }

      // Debug options are added only when starting the debugger and the project debug settings ask
      // for options to be passed on the command line.
      if (myStartDebugger) {
        PhpProjectDebugConfiguration.State configuration = PhpProjectDebugConfiguration.getInstance(myProject).getState();
        if (configuration != null && configuration.isLocalPassConfigurationOptions()) {
          PhpDebugExtension extension = PhpDebugUtil.getDebugExtensionByDebuggerId(myInterpreter.getDebuggerId());
          String host = null;
          if (myInterpreter.isRemote()) {
            PhpRemoteInterpreterManager manager = PhpRemoteInterpreterManager.getInstance();
            if (manager == null) {
              throw new ExecutionException(PhpRemoteInterpreterManager.getRemoteInterpreterPluginIsDisabledErrorMessage());
            }
            host = manager.getRemoteHost(myProject, myInterpreter.getName(), myInterpreter.getPhpSdkAdditionalData());
          }
          // A local interpreter, or a remote manager that returns no host, falls back to the
          // loopback address.
          host = StringUtil.notNullize(host, "127.0.0.1");
          result.addConfigurationOptions(extension.getDebugConfigurationsOptions(myProject, host, myInterpreter));
        }
      }
    }

    // Added after the debug options, so the interpreter's own options come later in the settings.
    result.addConfigurationOptions(ContainerUtil.map(myInterpreter.getConfigurationOptions(), CONFIGURATION_OPTION_ADAPTER));

    return result;
  }

  protected @NotNull PhpCommandSettings createRemoteSettings() throws ExecutionException {
    PhpRemoteInterpreterManager manager = PhpRemoteInterpreterManager.getInstance();
    if (manager == null) {
      throw new ExecutionException(PhpRemoteInterpreterManager.getRemoteInterpreterPluginIsDisabledErrorMessage());
    }
    // build has already rejected a null interpreter, so the dereference here is reached only with
    // one set.
    return manager.createPhpCommand(myProject, myInterpreter.getPhpSdkAdditionalData());
  }

  protected @NotNull PhpCommandSettings createLocalSettings() throws ExecutionException {
    PhpCommandLinePathProcessor commandLinePathProcessor = PhpCommandLinePathProcessor.LOCAL;
    // Holds because build returns early on a null interpreter before choosing local settings.
    assert myInterpreter != null;

    String phpExecutable = findPhpBinary(myInterpreter.getHomePath()).getPath();
    phpExecutable = commandLinePathProcessor.process(phpExecutable);

    // Local settings carry no SDK additional data, unlike the remote path.
    return create(phpExecutable, commandLinePathProcessor, null);
  }

  public static @Nullable String validate(@NotNull Project project) {
    return validate(project, null);
  }

  /**
   * Returns null when everything checks out, otherwise a message; an ExecutionException from the
   * binary lookup is turned into its message.
   */
  public static @Nullable String validate(@NotNull Project project, @Nullable String interpreterName) {
    try {
      PhpInterpreter interpreter = interpreterName == null
                                   ? PhpProjectConfigurationFacade.getInstance(project).getInterpreter()
                                   : PhpInterpretersManagerImpl.getInstance(project).findInterpreter(interpreterName);
      if (interpreter == null) {
        // With no name, a missing project default gives the "no default interpreter" text; with a
        // name that matches nothing, the generic not-found text is given.
        return interpreterName == null ? getProjectInterpreterNotSpecified() : getInterpreterNotFoundError();
      }

      PhpSdkAdditionalData additionalData = interpreter.getPhpSdkAdditionalData();
      String error = additionalData.validate(project, null);
      if (StringUtil.isNotEmpty(error)) {
        return error;
      }

      if (!interpreter.isRemote()) {
        // The result is discarded; the call is made only so that its exception reports a bad home
        // path.
        findPhpBinary(interpreter.getHomePath());
      }
    }
    catch (ExecutionException e) {
      return e.getMessage();
    }

    return null;
  }

  public static PhpCommandSettings create(@NotNull String phpBinary, @NotNull PhpCommandLinePathProcessor pathProcessor,
                                          @Nullable PhpSdkAdditionalData interpreterData) {
    return new PhpCommandSettings(phpBinary, pathProcessor, interpreterData);
  }

  /**
   * With loadDebug true both debug flags are set; with false neither is.
   */
  public static @NotNull PhpCommandSettings create(@NotNull Project project, boolean loadDebug) throws ExecutionException {
    return new PhpCommandSettingsBuilder(project).loadAndStartDebug(loadDebug).build();
  }

  public static @NotNull PhpCommandSettings create(@NotNull Project project, @NotNull PhpInterpreter interpreter, boolean loadDebug)
    throws ExecutionException {
    return new PhpCommandSettingsBuilder(project, interpreter).loadAndStartDebug(loadDebug).build();
  }

  /**
   * The home may name the executable itself or the folder that holds it. For a folder, the
   * PHP_EXECUTABLE child is looked up; a null or unresolvable home fails at once.
   */
  public static @NotNull VirtualFile findPhpBinary(@Nullable String phpHome) throws ExecutionException {
    VirtualFile phpFolder = PhpRunUtil.findFileOrDirectory(phpHome, false);
    if (phpFolder == null) {
      throw new ExecutionException(PhpBundle.message("validation.value.is.not.specified.or.invalid", "PHP home"));
    }

    if (phpFolder.isDirectory()) {
      String phpExecutableName = PhpProjectConfigurationFacade.PHP_EXECUTABLE;
      VirtualFile phpExecutable = phpFolder.findChild(phpExecutableName);
      if (phpExecutable == null) {
        throw new ExecutionException(PhpBundle.message("validation.0.not.found.at.1", phpExecutableName, phpFolder.getPresentableUrl()));
      }

      // A child with the executable's name that is itself a folder is rejected.
      if (phpExecutable.isDirectory()) {
        throw new ExecutionException(PhpBundle.message("validation.0.is.not.a.directory", phpExecutable.getPresentableUrl()));
      }

      return phpExecutable;
    }

    // A home that is a plain file is returned as is, with no check of its name.
    return phpFolder;
  }

  public static @Nls String getInterpreterNotFoundError() {
    return PhpBundle.message("validation.value.is.not.specified.or.invalid", PhpBundle.message("interpreter"));
  }

  public static @Nls String getProjectInterpreterNotSpecified() {
    return PhpBundle.message("framework.composer.interpreters.combo.no.default.interpreter.in.project");
  }
}
