package com.jetbrains.php.config.phpInfo;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.config.interpreters.PhpSdkHelpersManager;
import com.jetbrains.php.run.PhpConfigurationOption;
import com.jetbrains.php.run.PhpExecutionUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.swing.JComponent;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public final class PhpInfoUtil {
  private static final Logger LOG = Logger.getInstance(PhpInfoUtil.class);
  private static final String IDE_INTERPRETER_TYPE = "IDE_INTERPRETER_TYPE";
  private static final String CONFIGURATION_FILE_PHP_INI = "Configuration File (php.ini) Path:";
  private static final String XML_HEADER = "<?xml version=\"1.0\"?>";
  private static final String PHP_END_TAG = "</php>";
  private static final int TIMEOUT = 30000;
  public static final String PHPINFO_HELPER_SCRIPT_NAME = "phpinfo.php";


  private PhpInfoUtil() {
  }

  @NotNull
  private static Pair<PhpInfo, PhpNonPersistedInfo> parsePhpInfo(@NotNull final ProcessOutput processOutput) throws ExecutionException {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Parsing validation output: " + processOutput.getStdout());
    }
    Pair<PhpInfo, PhpNonPersistedInfo> infos;
    try {
      XMLReader xr = XMLReaderFactory.createXMLReader();
      // The document comes from process output, so the reader is told not to load external
      // entities. A reader that rejects a feature keeps its default for it.
      disableExternalEntities(xr);
      PhpInfoHandler handler = new PhpInfoHandler();
      xr.setContentHandler(handler);

      xr.parse(new InputSource(new StringReader(prepareOutput(processOutput.getStdout()))));
      infos = handler.getPhpInfos();
      // The returned info never carries a warning set during parsing.
      infos.getFirst().setWarning(null);
    } catch (SAXException | IOException | PhpInfoHandler.PhpInfoParseException e) {
      LOG.warn("Failed to parse validation output: " + processOutput.getStdout());
      throw new ExecutionException(PhpBundle.message("php.interpreter.info.failed.to.parse.validation.script"), e);
    }
    return infos;
  }

  private static void disableExternalEntities(@NotNull XMLReader reader) {
    String[] features = {
      "http://xml.org/sax/features/external-general-entities",
      "http://xml.org/sax/features/external-parameter-entities"
    };
    for (String feature : features) {
      try {
        reader.setFeature(feature, false);
      }
      catch (SAXException ignored) {
        // the reader does not know or support this feature
      }
    }
  }

  /**
   * Cuts the XML document out of the script output and removes line breaks.
   */
  @NotNull
  private static String prepareOutput(@NotNull String output) {
    // Text before the XML header, such as PHP notices, and text after the closing tag would make
    // the SAX parse fail, so both are cut off. For example, "Notice\n<?xml
    // version=\"1.0\"?><php>..</php>\nDone" keeps the header through "</php>".
    int start = output.indexOf(XML_HEADER);
    int end = output.indexOf(PHP_END_TAG, Math.max(0, start));
    // The end tag is searched only after the header. If nothing follows the tag, only a leading
    // prefix is removed. With no header at all, the text is kept from its start.
    if (end >= 0 && output.length() > end + PHP_END_TAG.length()) {
      output = output.substring(Math.max(0, start), end + PHP_END_TAG.length());
    }
    else if (start > 0) {
      output = output.substring(start);
    }
    // Only "\n" is removed, so "\r" characters stay in the text.
    return output.replace("\n", "");
  }

  /**
   * Provides {@link PhpInfo} for the specified PhpInterpreter.
   *
   * @return parsed {@link PhpInfo} or null in case of any errors
   */
  @Nullable
  public static PhpInfo getPhpInfo(@NotNull final Project project,
                                   @NotNull final PhpInterpreter interpreter,
                                   @Nullable JComponent parentComponent) {
    // Failures and interruption are only logged at debug level, and callers get null.
    try {
      return getPhpInfoInternal(project, interpreter, parentComponent).getFirst();
    }
    catch (ExecutionException | InterruptedException e) {
      LOG.debug(e);
      return null;
    }
  }

  /**
   * Provides {@link PhpInfo} and {@link PhpNonPersistedInfo} for the PhpInterpreter.
   *
   * @return parsed {@link PhpInfo} and {@link PhpNonPersistedInfo} in case of success; in case of any errors - null
   */
  @Nullable
  public static Pair<PhpInfo, PhpNonPersistedInfo> getWholePhpInfo(@NotNull final Project project,
                                                                   @NotNull final PhpInterpreter interpreter,
                                                                   @Nullable JComponent parentComponent) {
    try {
      return getPhpInfoInternal(project, interpreter, parentComponent);
    }
    catch (ExecutionException | InterruptedException e) {
      LOG.debug(e);
      return null;
    }
  }

  /**
   * Provides {@link PhpInfo} and {@link PhpNonPersistedInfo} for the PhpInterpreter.
   *
   * @return parsed {@link PhpInfo} and {@link PhpNonPersistedInfo}
   * @throws ExecutionException in case of errors
   */
  @NotNull
  private static Pair<PhpInfo, PhpNonPersistedInfo> getPhpInfoInternal(@NotNull final Project project,
                                                                       @NotNull final PhpInterpreter interpreter,
                                                                       @Nullable JComponent parentComponent)
    throws ExecutionException, InterruptedException {
    final String phpBinaryPath = interpreter.getPathToPhpExecutable();
    // An empty path fails before any process is started.
    if (StringUtil.isEmpty(phpBinaryPath)) {
      throw new ExecutionException(PhpBundle.message("validation.value.is.not.specified.or.invalid", "PHP Interpreter"));
    }
    // The debugger extension is appended after the interpreter's own configuration options.
    final List<PhpConfigurationOption> options = PhpConfigurationOption.convert(interpreter.getConfigurationOptions());
    String debuggerExtension = interpreter.getDebuggerExtension();
    if (StringUtil.isNotEmpty(debuggerExtension)) {
      options.add(PhpConfigurationOption.createZendExtensionOption(debuggerExtension));
    }

    return getWholePhpInfo(project, phpBinaryPath, interpreter.getPhpSdkAdditionalData(), options, parentComponent);
  }

  /**
   * Gets {@link PhpInfo} using the specified PHP configuration options.
   *
   * @param project       {@link Project}
   * @param phpBinaryPath Absolute path to php binary
   * @param options       Set of {@linkplain PhpConfigurationOption PHP configuration options} to set for
   *                      php interpretation, i.e. to load a debugger extension
   * @return parsed {@link PhpInfo}
   * @throws ExecutionException in case of errors
   */
  @NotNull
  public static PhpInfo getPhpInfo(@NotNull final Project project,
                                   @NotNull final String phpBinaryPath,
                                   @NotNull final PhpSdkAdditionalData data,
                                   @NotNull final List<PhpConfigurationOption> options,
                                   @Nullable JComponent parentComponent) throws ExecutionException, InterruptedException {
    return getWholePhpInfo(project, phpBinaryPath, data, options, parentComponent).getFirst();
  }

  /**
   * Gets {@link com.jetbrains.php.config.phpInfo.PhpInfo} and {@link com.jetbrains.php.config.phpInfo.PhpNonPersistedInfo}
   * using the specified PHP configuration options.
   *
   * @param project           {@link Project}
   * @param phpBinaryPath     Absolute path to php binary
   * @param options           Set of {@linkplain PhpConfigurationOption PHP configuration options} to set for
   *                          php interpretation, i.e. to load a debugger extension
   * @param parentComponent   Parent {@link JComponent} passed on to the execution
   * @return parsed {@link com.jetbrains.php.config.phpInfo.PhpInfo} and {@link com.jetbrains.php.config.phpInfo.PhpNonPersistedInfo}
   * @throws ExecutionException in case of errors
   */
  @NotNull
  public static Pair<PhpInfo, PhpNonPersistedInfo> getWholePhpInfo(@NotNull final Project project,
                                               @NotNull final String phpBinaryPath,
                                               @NotNull final PhpSdkAdditionalData data,
                                               @NotNull final List<PhpConfigurationOption> options,
                                               @Nullable JComponent parentComponent) throws ExecutionException, InterruptedException {
    // Remote handling depends only on the SDK data type. It selects the helper command form and
    // the IDE_INTERPRETER_TYPE value.
    final boolean isRemote = data instanceof RemoteSdkAdditionalData;
    final PhpCommandSettings command = PhpCommandSettings.createHelperCommand(project, phpBinaryPath, isRemote, null);
    command.addConfigurationOptions(options);
    final String script =
      PhpSdkHelpersManager.getHelpersManager(data).getHelperScript(project, PHPINFO_HELPER_SCRIPT_NAME, parentComponent);
    // A missing helper script fails before the command runs.
    if (StringUtil.isEmpty(script)) {
      throw new ExecutionException(PhpBundle.message("can.not.find.0.helper.script", PHPINFO_HELPER_SCRIPT_NAME));
    }
    LOG.debug("Loaded helper: " + script);
    command.setScript(script);
    // The value is "LOCAL" for local data, otherwise the remote connection's credentials key.
    command.addEnv(IDE_INTERPRETER_TYPE, getInterpreterType(data));
    // A custom php.ini is set only when its path is non-empty.
    if (StringUtil.isNotEmpty(data.getCustomIniPath())) {
      command.setCustomIni(data.getCustomIniPath());
    }

    final String title = PhpBundle.message("analyzing.php.sdk");
    final GeneralCommandLine cmd = command.createGeneralCommandLine();
    // TIMEOUT bounds how long the helper may run.
    ProcessOutput processOutput = PhpExecutionUtil.getProcessOutput(project, data, cmd, title, parentComponent, TIMEOUT);
    final String stderr = processOutput.getStderr();
    // Output on stderr does not fail the call. Parsing still uses stdout alone.
    if (StringUtil.isNotEmpty(stderr)) {
      LOG.debug("Error on executing '" + cmd.toString() + "': " + stderr);
    }

    return parsePhpInfo(processOutput);
  }

  @NotNull
  private static String getInterpreterType(@NotNull final PhpSdkAdditionalData data) {
    if (data instanceof RemoteSdkAdditionalData) {
      return ((RemoteSdkAdditionalData) data).getRemoteConnectionType().getCredentialsKey().toString();
    }
    return "LOCAL";
  }

  @NotNull
  public static String parsePhpIniOutput(@NotNull String output) throws ExecutionException {
    // Only the first line containing the label counts. If no line matches, the whole output is
    // reported in the exception.
    final String[] lines = StringUtil.splitByLines(output);
    for (String line : lines) {
      final int idx = line.indexOf(CONFIGURATION_FILE_PHP_INI);
      if (idx >= 0) {
        // The value is cut at the label's length from the line start, which fits a line that
        // begins with the label. For example, "Configuration File (php.ini) Path: /etc/php" gives
        // "/etc/php".
        return line.substring(CONFIGURATION_FILE_PHP_INI.length()).trim();
      }
    }

    throw new ExecutionException(PhpBundle.message("failed.to.parse.php.ini.output.0", output));
  }
}
