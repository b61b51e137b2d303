/*
 * Supports a framework command-line console. It checks typed command text against a
 * FrameworkCommand's parameter limits and splits that text into option and parameter parts for
 * completion. It builds parameter hints, turns aliases and macro defaults into the text that is
 * actually run, and runs commands through a plain executable, a local PHP interpreter, or a remote
 * interpreter that falls back to a local run. UserInputAnalyzer joins these steps for one input
 * line: it looks up the command, decides whether the line can run and which error to show,
 * rewrites aliases or fills macro defaults, and finally expands macros.
 */
package com.jetbrains.php.framework;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunCanceledByUserException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.process.ScriptRunnerUtil;
import com.intellij.ide.DataManager;
import com.intellij.ide.macro.Macro;
import com.intellij.ide.macro.MacroManager;
import com.intellij.ide.macro.ProjectFileDirMacro;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.io.IdeUtilIoBundle;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.commandLine.PhpCommandSettingsBuilder;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkFileTransfer;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkConfigurationDescription;
import com.jetbrains.php.framework.data.FrameworkDataService;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider;
import com.jetbrains.php.framework.parsing.OptionPart;
import com.jetbrains.php.framework.parsing.ParamPart;
import com.jetbrains.php.framework.parsing.UserInputPart;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import java.awt.Component;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FrameworkUtils {

  @NonNls public static final String NOTIFICATION_GROUP_ID = "Command Line Tool";

  @NonNls private static final Logger LOG = Logger.getInstance(FrameworkUtils.class);
  /**
   * Value is in milliseconds. Local runs pass it straight to ScriptRunnerUtil, while the remote
   * wait below uses thirty times this value.
   */
  private static final long EXECUTION_TIMEOUT = 60 * 1000L; // 60 seconds
  /**
   * Computed once at class initialisation as the project-directory macro's name wrapped in dollar
   * signs by getMacroDesignation.
   */
  public static final String PROJECT_DIR_VARIABLE_SYMBOL = getMacroDesignation(new ProjectFileDirMacro());

  private FrameworkUtils() {
  }

  /**
   * The text must either equal the aliased basic text without its trailing space or start with the
   * full basic text. The rest is then counted by getParameterNumber and must be at least the
   * minimum and at most the declared parameter count, with no upper limit for infinite commands.
   * For example, with basic text "make " and text "make", the first test passes, the remainder is
   * "" and the count is 0.
   */
  public static boolean isCommandTextValid(final String text,
                                           final FrameworkCommand command) {
    final String basicText = command.getAliasedBasicText();
    if (!basicText.equals(text + " ") && !text.startsWith(basicText)) return false;
    // Math.min matters when the text is one character shorter than the basic text, which the first
    // check accepts. In that case the substring is empty instead of throwing.
    final String parametersString = text.substring(Math.min(command.getAliasedBasicText().length(), text.length()));
    final int numberOfArgs = getParameterNumber(parametersString);
    return (numberOfArgs >= command.getMinAllowedParametersNumber() &&
            (numberOfArgs <= command.getParameters().size() || command.hasInfiniteParameters()));
  }

  /**
   * Counts words outside quotes and gives a word that starts with '-' a net count of zero. For
   * example, a -v "b c" counts a as 1, then -v takes 1 away and adds 1 back, then "b c" adds 1 at
   * the end because its inner space is inside quotes, which gives 2.
   */
  public static int getParameterNumber(String parametersString) {
    int numberOfArgs = 0;
    boolean quoteStarted = false;
    boolean doubleQuoteStarted = false;
    boolean previousSpace = true;
    for (char ch : parametersString.toCharArray()) {
      if (' ' == ch) {
        // Only a space that ends a non-empty word outside both quote kinds counts, so a run of
        // spaces adds at most one.
        if (!previousSpace && !quoteStarted && !doubleQuoteStarted) {
          numberOfArgs++;
        }
        previousSpace = true;
        continue;
      } else if ('-' == ch && previousSpace) {
        // This decrement cancels the increment the word gets when it ends.
        numberOfArgs--; //option
      }
      previousSpace = false;
      if ('\'' == ch) {
        quoteStarted = !quoteStarted;
      } else if ('\"' == ch) {
        doubleQuoteStarted = !doubleQuoteStarted;
      }
    }
    // A final word with no trailing space is counted here.
    if (!previousSpace) {
      numberOfArgs++;
    }
    return numberOfArgs;
  }

  public static boolean isTextValid(final String enteredText,
                                    final FrameworkCommand chosenElement) {
    // Commands with no declared parameters accept any text.
    return chosenElement.getParameters().isEmpty() || isCommandTextValid(enteredText, chosenElement);
  }

  @NlsContexts.NotificationContent
  public static String getErrorMessage(final String invalidText, final FrameworkCommand chosenElement) {
    // The invalid text is not used. The message depends only on the limits: an exact count when
    // min equals max, a range when finite, otherwise "at least". For example, min 1 with three
    // finite parameters gives "from 1 to 3".
    int minAllowed = chosenElement.getMinAllowedParametersNumber();
    int maxAllowed = chosenElement.hasInfiniteParameters() ? Integer.MAX_VALUE : chosenElement.getParameters().size();
    if (minAllowed == maxAllowed) return FrameworkBundle.message("framework.command.autocompletion.model.expected.0.parameter.s",
                                                                 minAllowed, minAllowed);
    if (!chosenElement.hasInfiniteParameters())
      return FrameworkBundle.message("framework.command.autocompletion.model.expected.from.0.to.1.parameters",
                                     minAllowed, maxAllowed);
    return FrameworkBundle.message("framework.command.autocompletion.model.expected.at.least.0.parameters", minAllowed);
  }

  public static boolean containsMacro(final FrameworkCommand command) {
    // True when any parameter default mentions a registered macro.
    return lastMacroParameterIndex(command) > -1;
  }

  @Nullable
  public static Project getProject(@Nullable final Component component) {
    // A null component yields null. Otherwise PROJECT is read from the component's data context
    // and may still be null.
    if (component == null) return null;
    DataContext context = DataManager.getInstance().getDataContext(component);
    return CommonDataKeys.PROJECT.getData(context);
  }

  private static boolean mayBeMacroName(final String savedDefaultValue) {
    // Serves as a quick filter before scanning all macros. The shortest designation, a
    // one-character name between dollars, has three characters.
    return (savedDefaultValue != null && savedDefaultValue.contains("$") && savedDefaultValue.length() > 2);
  }

  /**
   * Checks every parameter against every registered macro and returns the zero-based index of the
   * last parameter whose default contains some $name$ designation, or -1. For example, defaults
   * [null, "$ProjectFileDir$/app", "x"] give 1.
   */
  public static int lastMacroParameterIndex(@NotNull final FrameworkCommand command) {
    int paramIndex = 0;
    int result = -1;
    for (FrameworkCommand.Parameter parameter : command.getParameters()) {
      final String defaultValue = parameter.getDefaultValue();
      if (mayBeMacroName(defaultValue)) {
        for (Macro macro : MacroManager.getInstance().getMacros()) {
          if (defaultValue.contains(getMacroDesignation(macro))) {
            result = paramIndex;
          }
        }
      }
      ++paramIndex;
    }
    return result;
  }

  public static String getMacroDesignation(@NotNull final Macro macro) {
    return '$' + macro.getName() + '$';
  }

  public static ScriptRunnerUtil.ScriptOutput executeCommandWithFullOutput(@NonNls String[] command,
                                                                           @Nullable String workingDirectory,
                                                                           @Nullable Project project,
                                                                           final boolean parseStdOut,
                                                                           final boolean parseSrtErr) throws ExecutionException {
    // Output of the system and unknown types is not collected.
    return executeCommandWithFullOutput(command, workingDirectory, project, parseStdOut, parseSrtErr, false, false);
  }

  /**
   * command[0] chooses how to run. The marker "EXECUTABLE" means command[1] is the program and the
   * rest are its arguments. Any other value is an interpreter selector, and all elements after it
   * are arguments.
   */
  public static ScriptRunnerUtil.ScriptOutput executeCommandWithFullOutput(@NonNls String[] command,
                                                                           @Nullable String workingDirectory,
                                                                           @Nullable Project project,
                                                                           final boolean parseStdOut,
                                                                           final boolean parseSrtErr,
                                                                           final boolean parseSystem,
                                                                           final boolean parseUnknown) throws ExecutionException {
    // Decides which process output keys ScriptOutput keeps. Any key other than stdout, stderr or
    // system falls under parseUnknown.
    final Condition<Key> scriptOutputType = key -> {
      if (ProcessOutputTypes.STDOUT.equals(key)) {
        return parseStdOut;
      }
      else if (ProcessOutputTypes.STDERR.equals(key)) {
        return parseSrtErr;
      }
      else if (ProcessOutputTypes.SYSTEM.equals(key)) {
        return parseSystem;
      }
      return parseUnknown;
    };

    ScriptRunnerUtil.ScriptOutput output;
    if ("EXECUTABLE".equals(command[0])) {
      //noinspection HardCodedStringLiteral
      final String exeCommand = command[1];
      command = Arrays.copyOfRange(command, 2, command.length);
      // A null working directory falls back to the project base path, so a non-null project is
      // needed in that case.
      if (workingDirectory == null) {
        workingDirectory = project.getBasePath();
      }
      output = ScriptRunnerUtil.executeScriptInConsoleWithFullOutput(exeCommand, null, workingDirectory, EXECUTION_TIMEOUT,
                                                                     scriptOutputType, command);
    }
    else {
      final String phpInterpreter = command[0];
      // "PROJECT_DEFAULT_INTERPRETER" picks the project's configured interpreter. Any other value
      // is looked up as an interpreter id and may give null.
      final PhpInterpreter interpreter = "PROJECT_DEFAULT_INTERPRETER".equals(phpInterpreter) ?
                                         PhpProjectConfigurationFacade.getInstance(project).getInterpreter() :
                                         PhpInterpretersManagerImpl.getInstance(project).findInterpreterById(phpInterpreter);
      if (interpreter != null && interpreter.isRemote()) {
        final PhpRemoteInterpreterManager instance = PhpRemoteInterpreterManager.getInstance();
        if (instance == null) {
          // This exception is thrown outside the try below, so it reaches the caller with no local
          // fallback.
          throw new ExecutionException(PhpRemoteInterpreterManager.getRemoteInterpreterPluginIsDisabledErrorMessage());
        }

        final PhpCommandSettings phpCommand = new PhpCommandSettingsBuilder(project, interpreter).build();
        final PhpSdkFileTransfer transfer = PhpSdkFileTransfer.getSdkFileTransfer(interpreter.getPhpSdkAdditionalData());
        // The arguments are added as path arguments so the SDK file transfer can adjust them for
        // the remote side in updateCommand.
        for (String param : Arrays.copyOfRange(command, 1, command.length)) {
          phpCommand.addPathArgument(param);
        }
        transfer.updateCommand(phpCommand);

        try {
          output = new ScriptRunnerUtil.ScriptOutput(scriptOutputType);
          ProcessHandler processHandler = PhpRemoteInterpreterManager.getInstance()
            .getRemoteProcessHandler(project, interpreter.getPhpSdkAdditionalData(), phpCommand.createGeneralCommandLine(), true,
                                     new PathMappingSettings.PathMapping[0]);
          processHandler.addProcessListener(output);
          // The listener is attached before startNotify so that no output is missed.
          processHandler.startNotify();

          // The wait lasts thirty times EXECUTION_TIMEOUT. The timeout exception thrown here is
          // caught just below, so a timed-out remote run also ends in the local run.
          if (!processHandler.waitFor(EXECUTION_TIMEOUT * 30)) {
            LOG.warn("Process did not complete in " + EXECUTION_TIMEOUT / 1000 + "s");
            throw new ExecutionException(IdeUtilIoBundle.message("script.execution.timeout", String.valueOf(EXECUTION_TIMEOUT / 1000)));
          }
          LOG.debug("script output: ", output.myFilteredOutput);

          return output;
        }
        catch (ExecutionException | InterruptedException e) {
          // Start failures, the timeout and interruption are logged, and control continues to the
          // local execution with the same command array.
          LOG.warn(e);
          // Fallback to the default command execution
        }
      }

      // Drops the interpreter selector and keeps only the script arguments.
      command = Arrays.copyOfRange(command, 1, command.length);
      if (workingDirectory == null) {
        workingDirectory = project.getBasePath();
      }
      // When no interpreter matched, command[0] itself is used as the path of the executable.
      output = ScriptRunnerUtil.executeScriptInConsoleWithFullOutput((interpreter != null) ? interpreter.getPathToPhpExecutable() : phpInterpreter,
                                                                     null, workingDirectory, EXECUTION_TIMEOUT, scriptOutputType, command);
    }
    return output;
  }

  @Nullable
  public static String resolveMacros(final String commandWithMacros, DataContext dataContext) {
    try {
      // Expands $name$ macros against the given context. If a macro cancels, the text is returned
      // unexpanded.
      return MacroManager.getInstance().expandMacrosInString(commandWithMacros, false, dataContext);
    }
    catch (Macro.ExecutionCancelledException e) {
      return commandWithMacros;
    }
  }

  public static String getCurrentFormattedDate() {
    // Uses short date and time styles in the default locale.
    return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date());
  }

  @Nullable
  public static String getFrameworkName(String frameworkId) {
    if (frameworkId == null) return null;
    for (FrameworkDescriptionProvider provider : FrameworkDescriptionProvider.EP.getExtensions()) {
      if (frameworkId.equals(provider.getFrameworkId())) {
        return provider.getFrameworkName();
      }
    }
    return null;
  }

  @Nullable
  public static String getFrameworkId(String frameworkName) {
    if (frameworkName == null) return null;
    for (FrameworkDescriptionProvider provider : FrameworkDescriptionProvider.EP.getExtensions()) {
      if (frameworkName.equals(provider.getFrameworkName())) {
        return provider.getFrameworkId();
      }
    }
    return null;
  }

  @Nullable
  public static FrameworkDescriptionProvider getMatchingProvider(FrameworkConfigurationDescription framework) {
    String frameworkId = framework.getFramework().getFrameworkId();
    // A null or empty id returns null without scanning providers.
    if (!StringUtil.isEmpty(frameworkId)) {
      for (FrameworkDescriptionProvider provider : FrameworkDescriptionProvider.EP.getExtensions()) {
        if (frameworkId.equals(provider.getFrameworkId())) {
          return provider;
        }
      }
    }
    return null;
  }

  /**
   * Turns indicator cancellation into RunCanceledByUserException so long tasks can stop between
   * steps.
   */
  public static void checkProgress(@NotNull ProgressIndicator pi) throws RunCanceledByUserException {
    if (pi.isCanceled()) {
      throw new RunCanceledByUserException();
    }
  }

  /**
   * The input must be at least as long as the aliased basic text, which is cut off before
   * splitting. The remainder is split on spaces with quotes kept together into one shared list.
   * cutOption and then cutParam consume entries from that list, and the parameter index rises with
   * each parameter taken.
   */
  public static List<UserInputPart> parseCurrentInput(String userInput, FrameworkCommand matchingCommand) {
    userInput = StringUtil.notNullize(userInput);
    @NonNls String parameterString = userInput.substring(matchingCommand.getAliasedBasicText().length());
    final List<String> parts = StringUtil.splitHonorQuotes(parameterString, ' ');
    List<UserInputPart> result = new ArrayList<>(parts.size());
    UserInputPart optionPart;
    for (optionPart = OptionPart.cutOption(parts, matchingCommand.getOptionsBeforeParams());
         optionPart != null; optionPart = OptionPart.cutOption(parts, matchingCommand.getOptionsBeforeParams())) {
      result.add(optionPart);
    }
    int paramIndex = 0;
    for (optionPart = ParamPart.cutParam(parts, paramIndex);
         optionPart != null; optionPart = ParamPart.cutParam(parts, paramIndex)) {
      result.add(optionPart);
      paramIndex++;
    }

    // Nothing after the command name: one empty option part marks the place where the next token
    // goes.
    if (parts.isEmpty() && result.size() == 0) {
      result.add(OptionPart.EMPTY);
    }
    else if (parameterString.endsWith(" ")) {
      if (result.isEmpty()) {
        result.add(OptionPart.EMPTY);
      }
      else {
        UserInputPart part = result.get(result.size() - 1);
        if (part instanceof OptionPart) {
          result.add(OptionPart.EMPTY);
        }
        else
        if (part instanceof ParamPart) {
          result.add(new ParamPart("", ((ParamPart)part).getNumber() + 1));
        }
      }
    }
    LOG.assertTrue(!result.isEmpty(), "Empty parse of '" + userInput + "'");
    return result;
  }

  @NotNull
  public static String getParamsDescription(final FrameworkCommand command, final boolean enableHtml, final int currentParameter) {
    @NonNls StringBuilder sb = new StringBuilder();
    int index = 0;
    if (enableHtml) {
      sb.append("<html><body>");
    }
    List<FrameworkCommand.Parameter> parameters = command.getParameters();
    for (FrameworkCommand.Parameter parameter : parameters.subList(currentParameter, parameters.size())) {
      if (enableHtml && index == currentParameter) {
        sb.append("<b>");
      }
      sb.append(" ").append(parameter.getName());
      if (parameter.hasDefaultValue()) {
        sb.append("[=").append(parameter.getDefaultValue()).append("]");
      }
      if (enableHtml && index == currentParameter) {
        sb.append("</b>");
      }
      index++;
    }

    if (command.hasInfiniteParameters()) {
      // Once the current position is past the last declared parameter, the ellipsis is emphasised
      // with bold tags.
      if (currentParameter > command.getParameters().size() - 1) {
        sb.append(" <b>...</b>");
      }
      else {
        sb.append(" ...");
      }
    }

    if (enableHtml) {
      sb.append("</body></html>");
    }

    String description = sb.toString();
    return description;
  }

  /**
   * Turns typed text into invocation text. Unless the command works without parameters and the
   * text is invalid, the aliased prefix is replaced by the invocation basic text and the rest is
   * kept, and macro defaults are appended when needed. Otherwise only the invocation text plus the
   * words that start with '-' are kept.
   */
  private static String getCommandWithMacrosToExecute(final String userText, final FrameworkCommand command) {
    String userTextConverted = userText;
    if (!command.canBeUsedWithoutParameters() || isCommandTextValid(userTextConverted, command)) {
      if (userTextConverted.startsWith(command.getAliasedBasicText())) {
        userTextConverted = command.getInvocationBasicText() + userText.substring(command.getAliasedBasicText().length());
      }
      else {
        // Text that does not start with the alias is replaced entirely by the bare invocation
        // text.
        userTextConverted = command.getInvocationBasicText();
      }
      if (!containsMacro(command)) {
        return userTextConverted;
      }
      else {
        // Options are not counted here, because getParameterNumber gives them a net count of zero.
        int providedParams = getParameterNumber(userTextConverted.substring(command.getInvocationBasicText().length()));
        StringBuilder sb = new StringBuilder(userTextConverted.trim());
        List<FrameworkCommand.Parameter> parameters = command.getParameters();
        // Appends the defaults of every missing parameter up to the last one that holds a macro,
        // so those macros still reach the command. For example, with one parameter given and a
        // last macro index of 2, the defaults of parameters 1 and 2 are added.
        for (int i = providedParams; i <= lastMacroParameterIndex(command); ++i) {
          sb.append(" ").append(parameters.get(i).getDefaultValue());
        }
        return sb.toString();
      }
    }
    else {
      String result = command.getInvocationBasicText();
      if (userTextConverted.startsWith(command.getAliasedBasicText())) {
        StringBuilder sb = new StringBuilder();
        sb.append(result);

        final String optionsString = userTextConverted.substring(command.getAliasedBasicText().length());
        for (String probableOption : StringUtil.splitHonorQuotes(optionsString, ' ')) {
          if (probableOption.startsWith("-")) {
            sb.append(" ").append(probableOption);
          }
        }

        return sb.toString();
      }

      return result;
    }
  }

  /**
   * Holds the outcome of analysing one input line. All fields are final and are set only in the
   * constructor.
   */
  public static class UserInputAnalyzer {
    public final boolean isExecutable;
    public final @NlsContexts.NotificationContent String myErrorMessage;
    public final String myCommandToExecute;
    public final FrameworkCommand myCommand;

    public UserInputAnalyzer(final String userText,
                             final DataContext dataContext,
                             final Project project) {
      final FrameworkDataService dataService = FrameworkDataService.getInstance(project);
      // The lookup runs before the empty check, so myCommand is set even for empty input and is
      // null when no known command matches.
      myCommand = FrameworkCurrentInputData.countInputData(userText, dataService.getCommands()).findCommand(true, false);
      // Empty input cannot run, shows no error and has no command text.
      if (userText.isEmpty()) {
        isExecutable = false;
        myErrorMessage = null;
        myCommandToExecute = null;
        return;
      }
      if (myCommand != null) {
        if (!isTextValid(userText, myCommand)) {
          isExecutable = false;
          myErrorMessage = FrameworkUtils.getErrorMessage(userText, myCommand);
        }
        else {
          isExecutable = true;
          myErrorMessage = null;
        }
      }
      else {
        // Text that matches no known command cannot be checked, so it is treated as runnable as
        // typed.
        isExecutable = true;
        myErrorMessage = null;
      }

      // replace aliases
      String tempCommandToExecute;
      if (myCommand == null) {
        tempCommandToExecute = userText;
        for (Map.Entry<String, String> aliasEntry : dataService.getAliasesAndInvokeTexts().entrySet()) {
          String alias = aliasEntry.getKey();
          // The alias must be the whole first word, followed by the end of the text or a space.
          // The first match in map iteration order is used. For example, alias "m" changes "m a"
          // to begin with its invoke text but leaves "mx" alone.
          if (userText.startsWith(alias) && (userText.length() == alias.length() || userText.charAt(alias.length()) ==' ')) {
            // Quoting makes both the alias and its replacement literal, so regex characters or '$'
            // in either are not interpreted.
            tempCommandToExecute = userText.replaceFirst(Pattern.quote(alias), Matcher.quoteReplacement(aliasEntry.getValue()));
            break;
          }
        }
      } else {
        tempCommandToExecute =  FrameworkUtils.getCommandWithMacrosToExecute(userText, myCommand);
      }
      // Macros are expanded last, so the rewritten alias text and any appended defaults are
      // expanded too.
      myCommandToExecute = FrameworkUtils.resolveMacros(tempCommandToExecute, dataContext);
    }
  }
}
