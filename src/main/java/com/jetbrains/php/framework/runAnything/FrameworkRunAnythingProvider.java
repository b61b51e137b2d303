/*
 * Supplies the Run Anything popup with framework command-line tool support: suggestions, matching
 * and execution. getValues builds variants from the aliases, enabled commands, parameters and
 * options held by FrameworkDataService, and adds file path completions. getMatcher and getAlias
 * let an input that begins with an alias plus a space fuzzy-match against alias-prefixed command
 * text. execute runs the text produced by FrameworkUtils.UserInputAnalyzer through one of three
 * routes: the base provider, a local PHP executable path, or a PHP script run configuration for
 * remote interpreters. It then drops the executed text from the Run Anything command cache, and
 * parse errors become a shortened warning notification.
 */
package com.jetbrains.php.framework.runAnything;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.ide.IdeBundle;
import com.intellij.ide.actions.runAnything.RunAnythingAction;
import com.intellij.ide.actions.runAnything.RunAnythingCache;
import com.intellij.ide.actions.runAnything.RunAnythingUtil;
import com.intellij.ide.actions.runAnything.activity.RunAnythingCommandProvider;
import com.intellij.ide.actions.runAnything.commands.RunAnythingCommandCustomizer;
import com.intellij.ide.actions.runAnything.groups.RunAnythingGroup;
import com.intellij.ide.actions.runAnything.items.RunAnythingHelpItem;
import com.intellij.ide.actions.runAnything.items.RunAnythingItem;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.codeStyle.MinusculeMatcher;
import com.intellij.psi.codeStyle.NameUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.Matcher;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.framework.FrameworkCommandExecutionUsageCollector;
import com.jetbrains.php.framework.FrameworkCurrentInputData;
import com.jetbrains.php.framework.FrameworkUtils;
import com.jetbrains.php.framework.completion.FrameworkPathCompletionUtil;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkDataService;
import com.jetbrains.php.framework.data.FrameworkOption;
import com.jetbrains.php.framework.parsing.OptionPart;
import com.jetbrains.php.framework.parsing.ParamPart;
import com.jetbrains.php.framework.parsing.UserInputPart;
import com.jetbrains.php.framework.ui.FailedToParseDialog;
import com.jetbrains.php.run.PhpRunConfigurationFactoryBase;
import com.jetbrains.php.run.script.PhpScriptRunConfiguration;
import com.jetbrains.php.run.script.PhpScriptRunConfigurationType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no instance state, so each call reads the project's framework data again through
 * RunAnythingUtil.fetchProject.
 */
public final class FrameworkRunAnythingProvider extends RunAnythingCommandProvider {

  /**
   * Maximum length of the error text shown in the warning balloon; the full message is still
   * reachable through the notification action.
   */
  private static final int ERROR_NOTIFICATION_LENGTH = 50;

  /**
   * Builds a matcher from the aliased pattern. For pattern "sf cache:clear " and alias "sf" it
   * matches "sf* cache:clear", where the asterisk lets any text sit between the alias and the
   * rest.
   */
  @NotNull
  private static final BiFunction<String, String, NameUtil.MatcherBuilder> FRAMEWORK_MATCHER_BUILDER =
            (pattern, alias) -> NameUtil.buildMatcher(getAliasedPattern(pattern, alias));

  @Override
  @NotNull
  public RunAnythingItem getMainListItem(@NotNull DataContext dataContext, @NotNull String value) {
    return new FrameworkRunAnythingItem(RunAnythingUtil.fetchProject(dataContext), getCommand(value), getIcon(value));
  }

  @Override
  @Nullable
  public String findMatchingValue(@NotNull DataContext dataContext, @NotNull String pattern) {
    // The input counts as this provider's value only when it equals an alias or starts with an
    // alias followed by a space. With alias "sf", "sfx" is rejected and "sf list" is accepted.
    FrameworkDataService frameworkDataService = FrameworkDataService.getInstance(RunAnythingUtil.fetchProject(dataContext));
    Map<String, String> names = frameworkDataService.getAliasesAndNames();
    for (String alias : names.keySet()) {
      if (pattern.equals(alias) || pattern.startsWith(alias + " ")) {
        return getCommand(pattern);
      }
    }
    return null;
  }

  @NotNull
  @Override
  public Collection<String> getValues(@NotNull DataContext dataContext, @NotNull String pattern) {
    // Path completion needs a context file, so an empty pattern or a missing file yields no
    // suggestions at all.
    VirtualFile virtualFile = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
    Project project = RunAnythingUtil.fetchProject(dataContext);
    FrameworkDataService frameworkDataService = FrameworkDataService.getInstance(project);
    if (pattern.isEmpty() || virtualFile == null) {
      return ContainerUtil.emptyList();
    }

    // Neither side is a prefix of the other, for example "comp" against alias "sf". Only
    // fuzzy-matched command names are offered here, with no alias, argument or path variants.
    if (!isPatternContainsAlias(pattern, frameworkDataService)) {
      return getMatchedCommands(project, pattern, frameworkDataService);
    }

    List<String> result = new SmartList<>();
    addPartiallyMatchedCommandVariants(project, pattern, result, frameworkDataService);

    List<FrameworkCommand> frameworkCommands = frameworkDataService.getCommands();
    // Resolves which of the known commands the input refers to, if any; the result decides between
    // argument completion and alias suggestions.
    FrameworkCommand command = FrameworkCurrentInputData.countInputData(pattern, frameworkCommands).findCommand(true, true);

    //a command is recognized and its arguments are being typed
    if (command != null && pattern.startsWith(command.getAliasedBasicText() + " ")) {

      List<UserInputPart> userInputParts = FrameworkUtils.parseCurrentInput(pattern, command);
      // Assumes the parse returns at least one part; an empty list would throw here. The last part
      // is the token currently being typed.
      UserInputPart lastPart = userInputParts.get(userInputParts.size() - 1);
      // Cuts the token being typed off the input so that variants replace it. For "sf cache:clear
      // --e" with last part "--e", the prefix is "sf cache:clear ", and the option variants become
      // "sf cache:clear --env" and so on.
      String normalizedPattern = StringUtil.substringBeforeLast(pattern, lastPart.getText());
      appendParamVariant(command, lastPart, result, normalizedPattern);
      appendOptionVariants(command, lastPart, userInputParts, result, normalizedPattern);
    }
    //no command recognized: suggest the aliases matching the input
    else if (command == null) {
      // The pattern is related to an alias but no command was resolved, such as "s" while the
      // alias is "sf", so the aliases themselves are suggested.
      addAliasVariants(pattern, result, frameworkDataService);
    }

    // Paths are offered only when no enabled command's aliased text still starts with the input.
    // While the input could grow into a command name, file paths would only crowd the list.
    boolean matched = StreamEx.of(frameworkCommands)
                              .filter(FrameworkCommand::isEnabled)
                              .map(FrameworkCommand::getAliasedBasicText)
                              .anyMatch(aliasedCommand -> aliasedCommand.startsWith(pattern));
    if (!matched) {
      FrameworkPathCompletionUtil.addPathCompletionVariants(pattern, virtualFile, result);
    }

    return result;
  }

  @Override
  public void execute(@NotNull DataContext dataContext, @NotNull String value) {
    Project project = RunAnythingUtil.fetchProject(dataContext);
    FrameworkUtils.UserInputAnalyzer userInputAnalyzer = new FrameworkUtils.UserInputAnalyzer(value, dataContext, project);
    // Runs only input the analyzer accepted and turned into command text. Otherwise a parse error,
    // if present, is reported, and any other case does nothing.
    if (userInputAnalyzer.isExecutable && userInputAnalyzer.myCommandToExecute != null) {
      String commandToExecute = userInputAnalyzer.myCommandToExecute;
      FrameworkCommandExecutionUsageCollector.logInvocation(project, userInputAnalyzer.myCommand);
      // A first token of "EXECUTABLE" marks text to run as is. If the input is exactly
      // "EXECUTABLE", with no space after it, substringAfter returns null and an empty command is
      // passed on.
      if ("EXECUTABLE".equals(StringUtil.split(commandToExecute, " ").get(0))) {
        String command = StringUtil.substringAfter(commandToExecute, "EXECUTABLE ");
        super.execute(dataContext, command == null ? "" : command);
      }
      else {
        // The first token is the interpreter id. When the text contains a quote it is split on
        // quotes instead, so a quoted id containing spaces stays whole, and empty tokens from a
        // leading quote are dropped.
        String interpreterName = StringUtil.split(commandToExecute, commandToExecute.contains("\"") ? "\"" : " ").get(0);
        // "PROJECT_DEFAULT_INTERPRETER" stands for the project's configured interpreter; any other
        // token is looked up as an interpreter id.
        PhpInterpreter interpreter = "PROJECT_DEFAULT_INTERPRETER".equals(interpreterName)
                                     ? PhpProjectConfigurationFacade.getInstance(project).getInterpreter()
                                     : PhpInterpretersManagerImpl.getInstance(project).findInterpreterById(interpreterName);
        if (interpreter != null) {
          if (interpreter.isRemote()) {
            runRemoteCommand(interpreter, commandToExecute, dataContext, project);
          }
          else {
            // Swaps the interpreter token for the executable path while keeping the leading space
            // of the rest. For example, "id script.php a" becomes the PHP path followed by "
            // script.php a".
            String options = getOptionString(commandToExecute, interpreterName);
            commandToExecute = interpreter.getPathToPhpExecutable() + options;
            super.execute(dataContext, commandToExecute);
          }
        }
        else {
          // An unknown interpreter id leaves the text untouched and hands it to the base provider.
          super.execute(dataContext, commandToExecute);
        }
      }
      // Removes the cache entry equal to the final commandToExecute. In the local route that is
      // the rewritten executable command; in the remote route it is the original text.
      flushRedundantCommandFromCache(project, commandToExecute);
    }
    else if (userInputAnalyzer.myErrorMessage != null) {
      notifyErrorMessage(project, userInputAnalyzer);
    }
  }

  /**
   * Executes through a PHP script run configuration with the popup's executor instead of the base
   * provider's command-line execution.
   */
  private static void runRemoteCommand(@NotNull PhpInterpreter interpreter,
                                       @NotNull String commandToExecute,
                                       @NotNull DataContext dataContext,
                                       @NotNull Project project) {
    VirtualFile workDirectory = dataContext.getData(CommonDataKeys.VIRTUAL_FILE);
    Executor executor = dataContext.getData(RunAnythingAction.EXECUTOR_KEY);
    // Both values must be present in the context; these are plain asserts, so with assertions
    // disabled a null is not caught here.
    assert workDirectory != null;
    assert executor != null;

    // Removing before adding moves the command to the end of the cache without leaving a duplicate
    // entry.
    Collection<String> commands = RunAnythingCache.getInstance(project).getState().getCommands();
    commands.remove(commandToExecute);
    commands.add(commandToExecute);
    dataContext = RunAnythingCommandCustomizer.customizeContext(dataContext);

    try {
      // An anonymous factory of the PHP script type gives the configuration a factory; its
      // template is an unnamed script configuration.
      PhpRunConfigurationFactoryBase factory = new PhpRunConfigurationFactoryBase(PhpScriptRunConfigurationType.getInstance(), "PHP Console") {
        @NotNull
        @Override
        public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
          return new PhpScriptRunConfiguration(project, this, "");
        }
      };

      PhpScriptRunConfiguration scriptRunConfiguration = new PhpScriptRunConfiguration(project, factory, "PHP Console");
      // Uses the default-interpreter marker when the text starts with it, because in that case the
      // real interpreter id does not appear in the command text.
      String optionsString = getOptionString(commandToExecute, commandToExecute.startsWith("PROJECT_DEFAULT_INTERPRETER")
                                                               ? "PROJECT_DEFAULT_INTERPRETER"
                                                               :interpreter.getId());
      // The first token after the interpreter becomes the script path and the rest becomes its
      // parameters. " script.php a b" gives path "script.php" and parameters "a b", since the
      // empty leading token is dropped.
      List<String> options = optionsString != null ? StringUtil.split(optionsString, " ") : Collections.emptyList();

      scriptRunConfiguration.getSettings().getCommandLineSettings().getInterpreterSettings().setInterpreterName(interpreter.getName());
      if (options.size() > 0) {
        scriptRunConfiguration.getSettings().setPath(options.get(0));

        String scriptParameters = StringUtil.substringAfter(commandToExecute, options.get(0) + " ");
        if (scriptParameters != null) {
          scriptRunConfiguration.getSettings().setScriptParameters(scriptParameters);
        }
      }

      ExecutionEnvironmentBuilder.create(executor, scriptRunConfiguration)
                                 .dataContext(dataContext)
                                 .buildAndExecute();
    }
    catch (ExecutionException e) {
      RunAnythingUtil.LOG.warn(e);
      Messages.showInfoMessage(project, e.getMessage(), IdeBundle.message("run.anything.console.error.title"));
    }
  }

  /**
   * Returns the text after the interpreter token, leading space included. The token is matched in
   * its quoted form whenever the command contains any quote. Returns null if the token is not
   * found.
   */
  @Nullable
  public static String getOptionString(@NotNull String commandToExecute, String interpreterName) {
    return StringUtil.substringAfter(commandToExecute, commandToExecute.contains("\"") ? "\""+interpreterName+"\"" : interpreterName);
  }

  /**
   * List.remove(Object) drops only the first matching entry.
   */
  private static void flushRedundantCommandFromCache(Project project, String commandToExecute) {
    List<String> commands = RunAnythingCache.getInstance(project).getState().getCommands();
    commands.remove(commandToExecute);
  }

  @NotNull
  @Override
  public Matcher getMatcher(@NotNull DataContext dataContext, @NotNull String pattern) {
    return getMatcher(RunAnythingUtil.fetchProject(dataContext), pattern);
  }

  /**
   * @param project current project
   * @param pattern user input line, possibly starting with a framework alias
   *                (see {@link com.jetbrains.php.framework.runAnything.FrameworkRunAnythingProvider#getAlias(Project, String)})
   */
  @NotNull
  static Matcher getMatcher(@NotNull Project project, @Nullable String pattern) {
    // With a null pattern, or one not starting with an alias plus a space, the standard Run
    // Anything matcher is used.
    String alias = pattern != null ? getAlias(project, pattern) : null;
    MinusculeMatcher matcher =
      alias != null
      ? FRAMEWORK_MATCHER_BUILDER.apply(pattern, alias).build()
      : RunAnythingGroup.RUN_ANYTHING_MATCHER_BUILDER.fun(pattern).build();
    return matcher;
  }

  /**
   * Returns the framework alias the pattern starts with, when it is followed by a space.
   */
  @Nullable
  private static String getAlias(@NotNull Project project, @NotNull String pattern) {
    // Returns the first alias, in key iteration order, that is followed by a space at the start of
    // the pattern.
    FrameworkDataService frameworkDataService = FrameworkDataService.getInstance(project);
    for (String alias : frameworkDataService.getAliasesAndNames().keySet()) {
      if (pattern.startsWith(alias + " ")) {
        return alias;
      }
    }
    return null;
  }

  @NotNull
  private static String getAliasedPattern(@NotNull String pattern, @NotNull String alias) {
    // If the alias is absent, the whole pattern is kept. Callers pass an alias that prefixes the
    // pattern, so the first occurrence found is at its start.
    String patternWithoutAlias = ObjectUtils.chooseNotNull(StringUtil.substringAfter(pattern, alias), pattern);
    return (alias + "*" + StringUtil.trimTrailing(patternWithoutAlias));
  }

  @Override
  @NotNull
  public String getCompletionGroupTitle() {
    return FrameworkBundle.message("framework.commands.form.messages.title.command.line.tools");
  }

  @Override
  @Nullable
  public RunAnythingHelpItem getHelpItem(@NotNull DataContext dataContext) {
    // No help entry is contributed, and the help command is empty.
    return null;
  }

  @NotNull
  @Override
  public String getHelpCommand() {
    return "";
  }

  private static void notifyErrorMessage(@NotNull Project project, @NotNull FrameworkUtils.UserInputAnalyzer userInputAnalyzer) {
    // A suffix length of zero cuts the message at its end, keeping its start plus an ellipsis.
    String shortenError =
      StringUtil.shortenTextWithEllipsis(userInputAnalyzer.myErrorMessage, ERROR_NOTIFICATION_LENGTH, 0);
    Notification info = new Notification("Command Line Tool", FrameworkBundle
      .message("framework.tool.window.message.title.command.line.tool"), shortenError, NotificationType.WARNING);
    // The notification action opens the full, unshortened message in a dialog.
    info.addAction(new AnAction() {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        new FailedToParseDialog(project, userInputAnalyzer.myErrorMessage).show();
      }
    });
    Notifications.Bus.notify(info, project);
  }

  /**
   * True while the alias is still being typed ("s" for "sf") or the input already begins with it.
   * No space is required here, so "sfx" also counts for "sf".
   */
  private static boolean isPatternContainsAlias(@NotNull String pattern, @NotNull FrameworkDataService frameworkDataService) {
    return frameworkDataService.getAliasesAndNames().keySet().stream()
                               .anyMatch(alias -> alias.startsWith(pattern) || pattern.startsWith(alias));
  }

  private static void appendOptionVariants(@NotNull FrameworkCommand command,
                                           @NotNull UserInputPart lastPart,
                                           @NotNull List<UserInputPart> userInputParts,
                                           @NotNull List<String> result,
                                           @NotNull String toComplete) {
    // Options are offered only if the command declares options before its parameters and the token
    // being typed is an option that has no value text.
    if (isValidToCompleteOptionPart(command, lastPart)) {
      List<FrameworkOption> options = command.getOptionsBeforeParams();
      Set<FrameworkOption> matchedOptions = getMatchedOptions(userInputParts, options);

      // Options already present in the input are skipped, so each option is suggested at most
      // once.
      StreamEx.of(options)
              .filter(option -> !matchedOptions.contains(option))
              .forEach(option -> addOptionVariant(option, result, toComplete));
    }
  }

  private static void addOptionVariant(@NotNull FrameworkOption option,
                                       @NotNull List<String> result,
                                       @NotNull String inputWithCompletedOption) {
    // Each option yields its full name, plus its shortcut as a separate variant when it has one.
    result.add(inputWithCompletedOption + option.getName());
    if (option.hasShortcut()) {
      result.add(inputWithCompletedOption + option.getShortcut());
    }
  }

  static boolean isValidToCompleteOptionPart(@NotNull FrameworkCommand command, @NotNull UserInputPart lastPart) {
    return !command.getOptionsBeforeParams().isEmpty()
           && lastPart instanceof OptionPart
           && (!((OptionPart)lastPart).hasValue() || ((OptionPart)lastPart).getValueText() == null);
  }

  private static Set<FrameworkOption> getMatchedOptions(@NotNull List<UserInputPart> userInputParts,
                                                        @NotNull List<FrameworkOption> options) {
    // Maps each typed option token to its definition by name; tokens that match no declared option
    // are dropped by nonNull.
    return StreamEx.of(userInputParts)
                   .select(OptionPart.class)
                   .map(UserInputPart::getText)
                   .map(optionPart -> OptionPart.getMatchingOptionByName(optionPart, options))
                   .nonNull()
                   .toSet();
  }

  private static void appendParamVariant(@NotNull FrameworkCommand command,
                                         @NotNull UserInputPart lastPart,
                                         @NotNull List<String> result,
                                         @NotNull String toComplete) {
    // While parameter slots remain, the truncated input itself is added as a variant, which keeps
    // the argument position in the list.
    int currentParameterNumber = getParamNumber(lastPart);
    if (currentParameterNumber < command.getParameters().size()) {
      result.add(toComplete);
    }
  }

  static int getParamNumber(@NotNull UserInputPart lastPart) {
    // A filled parameter token counts as used. For a command with one parameter, an empty token
    // numbered 0 gives 0 and the variant is added, while typing "foo" gives 1 and it is not.
    return lastPart instanceof ParamPart
           ? ((ParamPart)lastPart).getNumber() + (lastPart.getText().isEmpty() ? 0 : 1)
           : 0;
  }

  private static void addAliasVariants(@NotNull String pattern,
                                       @NotNull List<String> result,
                                       @NotNull FrameworkDataService frameworkDataService) {
    // Plain prefix match: "s" suggests both "sf" and "symfony", if both are aliases.
    StreamEx.of(frameworkDataService.getAliasesAndNames().keySet())
            .filter(alias -> alias.startsWith(pattern))
            .forEach(result::add);
  }

  private static void addPartiallyMatchedCommandVariants(@NotNull Project project,
                                                         @NotNull String pattern,
                                                         @NotNull List<String> result,
                                                         @NotNull FrameworkDataService frameworkDataService) {
    // Fuzzy-matched command names come first in the result, ahead of argument, alias and path
    // variants.
    result.addAll(getMatchedCommands(project, pattern, frameworkDataService));
  }

  @NotNull
  private static List<String> getMatchedCommands(@NotNull Project project,
                                                 @NotNull String pattern,
                                                 @NotNull FrameworkDataService frameworkDataService) {
    // Commands that the input has already gone past are excluded, but an exact match is kept.
    // Pattern "sf cache:clear --env" drops "sf cache:clear", while pattern "sf cache:clear" keeps
    // it.
    Matcher matcher = getMatcher(project, pattern);
    return StreamEx.of(frameworkDataService.getCommands())
                   .filter(FrameworkCommand::isEnabled)
                   .map(FrameworkCommand::getAliasedBasicText)
                   .filter(command -> !pattern.startsWith(command) || pattern.equals(command))
                   .filter(matcher::matches)
                   .toList();
  }
}
