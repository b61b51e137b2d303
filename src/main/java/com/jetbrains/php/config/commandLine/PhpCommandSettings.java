/*
 * Collects the parts of a PHP interpreter call (binary, working directory, custom ini, options,
 * script, arguments and environment) in a PhpCommandLineCommand, and turns it into a
 * GeneralCommandLine on request. Path inputs pass through the PhpCommandLinePathProcessor as they
 * are added, and any path the processor cannot handle is recorded. For remote SDK data,
 * validateAndNotify turns those recorded paths into a warning notification. The static
 * createHelperCommand factories build an instance and, for non-remote interpreters, also pick a
 * default working directory. Values must be set before createGeneralCommandLine is called, since
 * that method reads the stored command once.
 */
package com.jetbrains.php.config.commandLine;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.PtyCommandLine;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.util.NotNullFunction;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.PathUtil;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpProjectConfigurable;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.xdebug.options.XdebugConfigurationOptionsManager;
import com.jetbrains.php.debug.xdebug.options.XdebugConfigurationOptionsProvider;
import com.jetbrains.php.run.PhpCommandLineSettings;
import com.jetbrains.php.run.PhpConfigurationOption;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import java.util.List;
import java.util.Map;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCommandSettings {
  /**
   * Fallback escaping for addClassFqnArgument, used by escape when there is no additional data or
   * no remote interpreter manager.
   */
  private static final NotNullFunction<String, String> ESCAPER = StringUtil.escaper(true, null);
  /**
   * Shared empty result that getAdditionalMappings returns when no mapping has been set.
   */
  private static final PathMappingSettings.PathMapping[] EMPTY_MAPPINGS = new PathMappingSettings.PathMapping[0];

  private final PhpCommandLineCommand myCommand;
  @NotNull private final PhpCommandLinePathProcessor myPathProcessor;
  @Nullable private final PhpSdkAdditionalData myAdditionalData;
  /**
   * Raw paths that the processor reported it cannot process; these are only reported when the SDK
   * data is remote.
   */
  private final List<String> myInvalidPathArguments;
  /**
   * Holds at most one mapping; each call to setAdditionalMapping replaces the previous one.
   */
  private PathMappingSettings.PathMapping myAdditionalMappings = null;

  public PhpCommandSettings(@NotNull String binary, @NotNull final PhpCommandLinePathProcessor pathProcessor,
                            @Nullable final PhpSdkAdditionalData additionalData) {
    myCommand = new PhpCommandLineCommand(binary);
    myPathProcessor = pathProcessor;
    myAdditionalData = additionalData;
    myInvalidPathArguments = new SmartList<>();
  }

  @NotNull
  public static PhpCommandSettings createHelperCommand(@NotNull final Project project,
                                                       @NotNull final String pathToBinary,
                                                       @NotNull final PhpCommandLinePathProcessor pathProcessor,
                                                       @Nullable final PhpSdkAdditionalData data) {
    // The default working directory is skipped when the data is RemoteSdkAdditionalData, the same
    // check isRemote uses.
    final PhpCommandSettings command = PhpCommandSettingsBuilder.create(pathToBinary, pathProcessor, data);
    setDefaultWorkingDirectory(project, pathToBinary, command, data instanceof RemoteSdkAdditionalData);

    return command;
  }

  /**
   * Create helper (utility) command.
   */
  @NotNull
  public static PhpCommandSettings createHelperCommand(@NotNull final Project project,
                                                       @NotNull final String pathToBinary,
                                                       boolean isSshInterpreter,
                                                       @Nullable final PhpInterpreter interpreter) {
    final XdebugConfigurationOptionsProvider configurationOptionsProvider = XdebugConfigurationOptionsManager
      .getConfigurationOptionsProvider(project, interpreter);

    // SSH interpreters receive paths unchanged through IDENTICAL, while others use LOCAL.
    // Additional data is null, so isRemote and hasInvalidPathArguments are false for this command.
    final PhpCommandSettings command = new PhpCommandSettings(pathToBinary,
                                                              isSshInterpreter
                                                              ? PhpCommandLinePathProcessor.IDENTICAL
                                                              : PhpCommandLinePathProcessor.LOCAL,
                                                              null);
    // Each configuration from the provider, taken after disable(), becomes a plain option, so it
    // lands after any -c ini and before the script.
    final List<PhpConfigurationOption> configurations = configurationOptionsProvider.disable().createXdebugConfigurations();
    configurations.forEach(configuration -> command.addOption(configuration.getText()));
    setDefaultWorkingDirectory(project, pathToBinary, command, isSshInterpreter);

    return command;
  }

  private static void setDefaultWorkingDirectory(@NotNull final Project project,
                                                 @NotNull final String pathToBinary,
                                                 @NotNull final PhpCommandSettings command,
                                                 final boolean isRemote) {
    // Remote commands get no default. Locally the guessed project directory wins, and otherwise
    // the binary's parent is used: for /usr/bin/php that is /usr/bin. An empty result leaves the
    // directory unset.
    if (!isRemote) {
      final VirtualFile file = ProjectUtil.guessProjectDir(project);
      final String workingDir = file != null ? file.getPath() : PathUtil.getParentPath(pathToBinary);
      if (StringUtil.isNotEmpty(workingDir)) {
        command.setWorkingDir(PathUtil.toSystemDependentName(workingDir));
      }
    }
  }

  public void setScript(@NotNull String scriptPath) {
    setScript(scriptPath, true);
  }

  public void setScript(@NotNull String scriptPath, boolean processScriptPath) {
    // Passing false skips both path mapping and recording into myInvalidPathArguments.
    scriptPath = processScriptPath ? processPathParameter(scriptPath) : scriptPath;
    myCommand.setScript(scriptPath);
  }

  @NotNull
  private String processPathParameter(@NotNull String path) {
    // A path that cannot be processed is still processed and returned. The failure only surfaces
    // later through hasInvalidPathArguments or validateAndNotify.
    if (!myPathProcessor.canProcess(path)) {
      myInvalidPathArguments.add(path);
    }

    return myPathProcessor.process(path);
  }

  public void addConfigurationOptions(@NotNull final List<PhpConfigurationOption> options) {
    myCommand.addConfigurationOptions(options);
  }

  public void importCommandLineSettings(@NotNull final PhpCommandLineSettings settings, @Nullable String additionalPathToCwdExePath) {
    myCommand.importCommandLineSettings(settings, additionalPathToCwdExePath);
  }

  public void setWorkingDir(@Nullable final String workingDir) {
    myCommand.setWorkingDirectory(workingDir);
  }

  public void setCustomIni(@Nullable String customIni) {
    myCommand.setCustomIniPath(customIni);
  }

  public void setAdditionalMapping(@NotNull final PathMappingSettings.PathMapping mapping) {
    myAdditionalMappings = mapping;
  }

  public PathMappingSettings.PathMapping @NotNull [] getAdditionalMappings() {
    // Builds a new one-element array on every call, so callers cannot change the stored state
    // through it.
    return myAdditionalMappings == null ? EMPTY_MAPPINGS : new PathMappingSettings.PathMapping[]{myAdditionalMappings};
  }

  public void addEnvs(@NotNull final Map<String, String> env) {
    myCommand.addEnvs(env);
  }

  public void addEnv(@NotNull final String name, @NotNull final String value) {
    myCommand.addEnv(name, value);
  }

  public void addArguments(@NotNull final List<String> arguments) {
    myCommand.addArguments(arguments);
  }

  @NotNull
  public List<String> getArguments() {
    return myCommand.getArgs();
  }

  public void addArgument(@NotNull final String arg) {
    myCommand.addArgument(arg);
  }

  public void addClassFqnArgument(@NotNull final String arg) {
    // Class names are escaped, not path-mapped, and are never recorded as invalid paths.
    myCommand.addArgument(escape(arg));
  }

  public void addPathArgument(@NotNull final String arg) {
    myCommand.addArgument(processPathParameter(arg));
  }

  /**
   * Add argument that is path and append a suffix as a single argument.
   *
   * @param arg argument to add
   * @param suffix suffix to append
   */
  public void addPathArgument(@NotNull final String arg, @NotNull final String suffix) {
    // The suffix is appended after mapping, so it is never passed to the path processor.
    myCommand.addArgument(processPathParameter(arg) + suffix);
  }

  public void addRelativePathArgument(@NotNull final String path, @NotNull final String relativeTo) {
    addRelativePathArgument(path, relativeTo, "");
  }

  /**
   * Calculate path relative to baseDir, resolve that against mappings and include it as a single argument.
   *
   *<pre>
   *    path = /local/project/index.php
   *    baseDir = /local/project
   *    suffix = ::myNamespace\myClass::myMethod
   *    ---
   *    argument = index.php::myNamespace\myClass::myMethod
   *</pre>
   * @param path absolute path that is getting stripped of baseDir and gets the suffix appended
   * @param baseDir whatever path is relative to
   * @param suffix appended to path
   */
  public void addRelativePathArgument(@NotNull final String path, @NotNull final String baseDir, @NotNull final String suffix) {
    // Only the path is checked for invalidity. The base directory is mapped without being
    // recorded.
    String sourcePath = processPathParameter(path);
    String localBaseDir = myPathProcessor.process(baseDir);

    // If the mapped base is not an ancestor of the mapped path, nothing is added and no error is
    // raised.
    if (FileUtil.isAncestor(localBaseDir, sourcePath, false)) {
      // A drive-letter path such as C:\proj\a.php uses a backslash separator, and all others use
      // '/'.
      final String relativePath = FileUtil.getRelativePath(localBaseDir, sourcePath, sourcePath.length() > 1 && sourcePath.charAt(1) == ':'
                                                                                     ? '\\'
                                                                                     : '/');
      // An empty relative result falls back to the full mapped path plus the suffix.
      if (StringUtil.isNotEmpty(relativePath)) {
        myCommand.addArgument(relativePath + suffix);
      }
      else {
        myCommand.addArgument(sourcePath + suffix);
      }
    }
  }

  /**
   * Returns this so that option calls can be chained.
   */
  public PhpCommandSettings addOption(@NotNull final String option) {
    myCommand.addOption(option);

    return this;
  }

  public boolean isRemote() {
    return myAdditionalData instanceof RemoteSdkAdditionalData;
  }

  @Nullable
  public PhpSdkAdditionalData getAdditionalData() {
    return myAdditionalData;
  }

  @NotNull
  public PhpCommandLinePathProcessor getPathProcessor() {
    return myPathProcessor;
  }

  public String getWorkingDirectory() {
    return myCommand.getWorkingDirectory();
  }

  public GeneralCommandLine createGeneralCommandLine() {
    return createGeneralCommandLine(false);
  }

  public GeneralCommandLine createGeneralCommandLine(boolean needPty) {
    GeneralCommandLine generalCommandLine;
    if (needPty) {
      if (!SystemInfo.isWindows) {
        // Off Windows a PTY is used, with a very wide initial terminal of 2500 columns.
        generalCommandLine = new PtyCommandLine().withInitialColumns(2500);
      }
      else {
        // on Windows a plain command line with TERM set is used instead of a PTY
        generalCommandLine = new GeneralCommandLine();
        // putIfAbsent keeps a TERM value that is already present in the environment.
        generalCommandLine.getEnvironment().putIfAbsent("TERM", "xterm");
      }
    }
    else {
      generalCommandLine = new GeneralCommandLine();
    }

    // The parameter order is fixed: -c ini, then options, then the script, then arguments.
    generalCommandLine.setExePath(myCommand.getPhpBinary());
    final String workingDirectory = myCommand.getWorkingDirectory();
    if (workingDirectory != null) {
      // The working directory is stored unmapped and mapped only here, whereas the script and path
      // arguments are mapped when they are added.
      generalCommandLine.withWorkDirectory(myPathProcessor.process(workingDirectory));
    }

    if (myCommand.getCustomIniPath() != null) {
      generalCommandLine.addParameters("-c", myCommand.getCustomIniPath());
    }

    for (String option : myCommand.getOptions()) {
      generalCommandLine.addParameter(option);
    }

    final String scriptPath = myCommand.getScriptPath();
    if (scriptPath != null) {
      generalCommandLine.addParameter(scriptPath);
    }

    generalCommandLine.addParameters(myCommand.getArgs());
    generalCommandLine.withEnvironment(myCommand.getEnvs());
    // The parent console environment is inherited only when the command is set to pass it, and
    // otherwise no parent variables are passed.
    generalCommandLine.withParentEnvironmentType(myCommand.isPassParentEnvs()
                                                 ? GeneralCommandLine.ParentEnvironmentType.CONSOLE
                                                 : GeneralCommandLine.ParentEnvironmentType.NONE);

    return generalCommandLine;
  }

  protected boolean bySsh() {
    final PhpSdkAdditionalData data = getAdditionalData();
    final PhpRemoteInterpreterManager remoteInterpreterManager = PhpRemoteInterpreterManager.getInstance();

    // True only when data exists, a remote manager is available, and that manager reports SSH
    // credentials for this data.
    return data != null && remoteInterpreterManager != null && remoteInterpreterManager.producesSshSdkCredentials(data);
  }

  protected String escape(@NotNull final String path) {
    final PhpRemoteInterpreterManager remoteInterpreterManager = PhpRemoteInterpreterManager.getInstance();
    final PhpSdkAdditionalData data = getAdditionalData();
    // The remote manager's escaping takes priority whenever both the data and the manager are
    // present.
    if (data != null && remoteInterpreterManager != null) {
      return remoteInterpreterManager.escape(data, path);
    }

    return ESCAPER.fun(path);
  }

  public boolean hasInvalidPathArguments() {
    // A command that is not remote never reports invalid paths, even if some were recorded.
    return isRemote() && !myInvalidPathArguments.isEmpty();
  }

  public void validateAndNotify(@NotNull final Project project) {
    if (!hasInvalidPathArguments()) {
      return;
    }

    // This holds because hasInvalidPathArguments requires isRemote, which is an instanceof check
    // and therefore false for null.
    assert (myAdditionalData != null);

    final PhpRemoteInterpreterManager remoteInterpreterManager = PhpRemoteInterpreterManager.getInstance();
    StringBuilder source = new StringBuilder();
    // Without a manager the message names only the PHP settings section. With one, the text reads
    // as "<mappings source> or at <PHP section>".
    if (remoteInterpreterManager != null) {
      source.append(remoteInterpreterManager.getPathMappingsSource(myAdditionalData));
    }

    final String phpSection = PhpBundle.message("remote.interpreter.path.mappings.validation.php.section");
    if (source.length() > 0) {
      source.append(" or at ");
    }

    source.append(phpSection);

    final String title = PhpBundle.message("remote.interpreter.path.mappings.validation.title");
    final String message = PhpBundle.message("remote.interpreter.path.mappings.validation.message", source);

    Notification notification = PhpDebugUtil.NOTIFICATION_GROUP.createNotification(title, message, NotificationType.WARNING);
    // Only an activated link whose description is "php_mappings" does anything: it runs the
    // project configurable's fix. Other link events are ignored.
    notification.setListener((notification1, event) -> {
      if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        if ("php_mappings".equals(event.getDescription())) {
          final Runnable fix = PhpProjectConfigurable.createFix(project);
          fix.run();
        }
      }
    });
    notification.notify(project);
  }
}
