/*
 * Represents the supported Symfony release families and, for each one, how to ask that
 * installation's console for its command list and turn the result into FrameworkCommand objects.
 * getVersion matches the text printed by the version command to pick a constant. The 1.1/1.2
 * family scrapes the plain-text output of "list" and then runs "help" once per task. The 1.3/1.4
 * family parses the XML printed by "--xml list". Versions 2 and 3 take a script path and hand
 * their XML listing to SymfonyComponentUtils; any method that does not apply to a constant throws
 * IllegalStateException.
 */
package com.jetbrains.php.framework.generators.symfony;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ScriptRunnerUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.framework.FrameworkUtils;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkDescription;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider;
import com.jetbrains.php.framework.generators.symfonycomponent.ComponentData;
import com.jetbrains.php.framework.generators.symfonycomponent.SymfonyComponentUtils;
import com.jetbrains.php.framework.ui.FrameworkPathDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum SymfonyVersion {
  /**
   * Works from human-readable console text, because this family is handled without an XML listing,
   * so task names and parameters are recovered line by line.
   */
  VERSION_1_1_OR_1_2(FrameworkBundle.message("symfony.component.version.1.1-2"), "1.1-2") {
    @Override
    public List<FrameworkCommand> getCommands(FrameworkPathDialog.Data symfonyData, String projectFolder,
                                              @Nullable Project project, @NotNull FrameworkDescription symfonyFramework)
      throws ExecutionException, FrameworkDescriptionProvider.FrameworkParseException {
      // The "list" output groups tasks under unindented header lines, with indented task entries
      // beneath each header.
      @NonNls final String[] listCommand = symfonyData.createCommand("list");
      final ScriptRunnerUtil.ScriptOutput
        listCommandOutput = FrameworkUtils.executeCommandWithFullOutput(listCommand, projectFolder, project, true, false);
      final List<String> commandNames = new ArrayList<String>();
      // Carries the most recent header line across loop iterations so that every following
      // indented entry is qualified with it.
      String currentPrefix = "";
      for (String s : listCommandOutput.getOutputToParseArray()) {
        if (!s.startsWith(" ")) {
          currentPrefix = s;
        }
        else if (s.startsWith("  :")) {
          // A header that begins with an uppercase letter is not used as a namespace and is
          // cleared, so this entry and every later one up to the next header keep only their
          // ":name" form.
          if (!StringUtil.isEmpty(currentPrefix) && Character.isUpperCase(currentPrefix.charAt(0))) {
            currentPrefix = "";
          }
          final int colonIndex = s.indexOf(":");
          final String text = s.substring(colonIndex, s.indexOf(" ", colonIndex));
          commandNames.add(currentPrefix + text);
        }
      }
      // An empty list means the output did not have the expected shape, so the raw output is
      // reported instead of returning no commands.
      if (commandNames.isEmpty()) {
        throw new FrameworkDescriptionProvider.FrameworkParseException(listCommand, listCommandOutput.getDescriptiveOutput(),
                                                                       FrameworkBundle.message("framework.symfony.found.no.task.name"));
      }
      final List<FrameworkCommand> commands = new ArrayList<FrameworkCommand>();
      for (String commandName : commandNames) {
        // Removes the leading colon left by entries without a namespace, so ":help" becomes "help"
        // before it is passed to the help command.
        commandName = commandName.startsWith(":") ? commandName.substring(1) : commandName;
        // Runs one separate "help" process per task, so the total cost grows with the number of
        // tasks.
        final String[] command = symfonyData.createCommand("help", commandName);
        final ScriptRunnerUtil.ScriptOutput helpOutput = FrameworkUtils.executeCommandWithFullOutput(command, projectFolder, project, true, false);
        // The full help text is joined with <br/> and normalized once, then shared by the task and
        // all of its aliases.
        final StringBuilder sb = new StringBuilder();
        for (String s : helpOutput.getOutputToParseArray()) {
          sb.append(s).append("<br/>");
        }
        final String help = FrameworkDescription.normalizeHelp(sb.toString());
        final List<FrameworkCommand.Parameter> parameters = new ArrayList<FrameworkCommand.Parameter>();
        final List<String> aliases = new ArrayList<String>();
        // The task's own name is stored as the first alias, so the loop at the end always emits at
        // least one command for it.
        aliases.add(commandName);
        // The scan works as a small state machine: parse turns on after the "Arguments:" header,
        // and isUsage marks that the next line is the usage string.
        boolean parse = false;
        boolean isUsage = false;
        String usageString = null;
        for (String s : helpOutput.getOutputToParseArray()) {
          if (s.startsWith("Arguments:")) {
            parse = true;
          }
          else if (s.startsWith("Usage:")) {
            isUsage = true;
          }
          else if (isUsage) {
            usageString = s;
            isUsage = false;
          }
          else {
            // A blank line inside the arguments block ends the whole scan, not just the argument
            // parsing, so later lines are never read.
            if (parse && s.isEmpty()) {
              break;
            }
            if (parse) {
              // The argument name is taken from the second character up to the next space, so the
              // first character of the line is always skipped.
              final String name = s.substring(1, s.indexOf(' ', 1));
              String defaultValue = null;
              // The usage line must come before the arguments, because it decides which arguments
              // are optional.
              if (usageString == null) {
                throw new FrameworkDescriptionProvider.FrameworkParseException(command, helpOutput.getDescriptiveOutput(),
                                                                               FrameworkBundle.message("framework.symfony.found.no.usage.text"));
              }
              // An argument that appears in brackets in the usage, such as " [application]", is
              // optional and gets the default "null"; any other argument keeps a null default and
              // counts as required.
              if (usageString.contains(" [" + name + "]")) {
                defaultValue = "null";
              }
              parameters.add(new FrameworkCommand.Parameter(name, defaultValue));
            }
            // An "Aliases: a, b" line is split on ", " into "a" and "b", and each becomes an extra
            // name for the same task.
            if (s.startsWith("Aliases: ")) {
              aliases.addAll(Arrays.asList(s.substring("Aliases: ".length()).split(", ")));
            }
          }
        }
        // Every name, the original one included, gets its own FrameworkCommand with the same
        // parameters and help.
        for (String alias : aliases) {
          commands.add(new FrameworkCommand(alias, parameters, help, symfonyFramework));
        }
      }
      return commands;
    }

    @NonNls
    private static final String ALIASES = "Aliases: ";

    @Override
    public boolean isSuitableForComponent() {
      return false;
    }

    // The lookup by script path is not supported for this family, which matches
    // isSuitableForComponent returning false.
    @Override
    public List<FrameworkCommand> getCommands(String[] path,
                                              @Nullable Project project,
                                              @NotNull FrameworkDescription frameworkDescription,
                                              @NotNull ProgressIndicator pi) throws ExecutionException, FrameworkDescriptionProvider.FrameworkParseException {
      throw new IllegalStateException("This method is not intended to be invoked");
    }
  }, VERSION_1_3_OR_1_4(FrameworkBundle.message("symfony.component.version.1.3-4"), "1.3-4") {
    // This family's console prints XML whose root contains a "tasks" element with "task" children,
    // which the shared XML parser reads.
    @Override
    public List<FrameworkCommand> getCommands(FrameworkPathDialog.Data symfonyData, String projectFolder,
                                              @Nullable Project project, @NotNull FrameworkDescription symfonyFramework)
      throws ExecutionException, FrameworkDescriptionProvider.FrameworkParseException {
      return getCommandsFromXml(symfonyData, projectFolder, project, symfonyFramework, "tasks", "task");
    }

    @Override
    public boolean isSuitableForComponent() {
      return false;
    }

    @Override
    public List<FrameworkCommand> getCommands(String[] path,
                                              @Nullable Project project,
                                              @NotNull FrameworkDescription frameworkDescription,
                                              @NotNull ProgressIndicator pi) throws ExecutionException, FrameworkDescriptionProvider.FrameworkParseException {
      throw new IllegalStateException("This method is not intended to be invoked");
    }

  }, VERSION_2_0(FrameworkBundle.message("symfony.component.version.2"), "2") {
    // For version 2, only the lookup by script path is supported; creating a project, reading help
    // and the data-based lookup all throw.
    @Override
    public String[] getCommandToCreateProject(FrameworkPathDialog.Data symfonyData) {
      throw new IllegalStateException("This method is not intended to be invoked");
    }

    @Override
    public String getHelp(FrameworkPathDialog.Data symfonyData, @Nullable Project project, @Nullable String workingDirectory)
      throws ExecutionException {
      throw new IllegalStateException("This method is not intended to be invoked");
    }

    @Override
    public List<FrameworkCommand> getCommands(FrameworkPathDialog.Data symfonyData, String projectFolder,
                                              @Nullable Project project, FrameworkDescription symfonyFramework)
      throws ExecutionException, FrameworkDescriptionProvider.FrameworkParseException {
      throw new IllegalStateException("This method is not intended to be invoked");
    }

    @Override
    public boolean isSuitableForComponent() {
      return true;
    }

    @Override
    public List<FrameworkCommand> getCommands(String[] path,
                                              @Nullable Project project,
                                              @NotNull FrameworkDescription frameworkDescription,
                                              @NotNull ProgressIndicator pi) throws ExecutionException, FrameworkDescriptionProvider.FrameworkParseException {
      // Version 2 asks for XML with the "--xml" flag.
      final String[] command = ComponentData.createCommand(path, "list", "--xml");
      return SymfonyComponentUtils.getFrameworkCommandsVersion2(command, project, pi, frameworkDescription);
    }
  }, VERSION_3(FrameworkBundle.message("symfony.component.version.3"), "3") {
    // Version 3 behaves like version 2 except for the flag it uses to request XML.
    @Override
    public String[] getCommandToCreateProject(FrameworkPathDialog.Data symfonyData) {
      throw new IllegalStateException("This method is not intended to be invoked");
    }

    @Override
    public String getHelp(FrameworkPathDialog.Data symfonyData, @Nullable Project project, @Nullable String workingDirectory)
      throws ExecutionException {
      throw new IllegalStateException("This method is not intended to be invoked");
    }

    @Override
    public List<FrameworkCommand> getCommands(FrameworkPathDialog.Data symfonyData, String projectFolder,
                                              @Nullable Project project, FrameworkDescription symfonyFramework)
      throws ExecutionException, FrameworkDescriptionProvider.FrameworkParseException {
      throw new IllegalStateException("This method is not intended to be invoked");
    }

    @Override
    public boolean isSuitableForComponent() {
      return true;
    }

    @Override
    public List<FrameworkCommand> getCommands(String[] path,
                                              @Nullable Project project,
                                              @NotNull FrameworkDescription frameworkDescription,
                                              @NotNull ProgressIndicator pi) throws ExecutionException, FrameworkDescriptionProvider.FrameworkParseException {
      // Version 3 asks for XML with "--format=xml" instead of "--xml", and its output goes to the
      // same parser as version 2.
      final String[] command = ComponentData.createCommand(path, "list", "--format=xml");
      return SymfonyComponentUtils.getFrameworkCommandsVersion2(command, project, pi, frameworkDescription);
    }
  };

  /**
   * Records the underlying parse failure before it is rethrown as a user-facing exception.
   */
  private static final Logger LOG = Logger.getInstance(SymfonyVersion.class);
  /**
   * Localized label shown to the user for this version family.
   */
  @Nls
  private final String myPresentableText;
  /**
   * Short non-localized identifier, such as "1.3-4".
   */
  private final String myId;

  SymfonyVersion(@Nls String presentableText, @NonNls String id) {
    myPresentableText = presentableText;
    myId = id;
  }

  /**
   * Runs the XML listing and builds one command per task plus one per alias; the element names for
   * the task container and for each task are supplied by the caller.
   */
  private static List<FrameworkCommand> getCommandsFromXml(FrameworkPathDialog.Data symfonyData, String projectFolder, @Nullable Project project,
                                                           @NotNull FrameworkDescription symfonyFramework,
                                                           @NonNls String tasksElementName, @NonNls String taskElementName) throws ExecutionException, FrameworkDescriptionProvider.FrameworkParseException {
    // The "--xml" flag is placed before "list" in the command arguments.
    final String[] command = symfonyData.createCommand("--xml", "list");
    final ScriptRunnerUtil.ScriptOutput
      listCommandsOutput = FrameworkUtils.executeCommandWithFullOutput(command, projectFolder, project, true, false);
    final Element document;
    try {
      // Only the filtered output is parsed, so it must contain nothing except the XML document.
      document = JDOMUtil.load(listCommandsOutput.getFilteredOutput());
    }
    catch (IOException e) {
      LOG.warn(e);
      throw new ExecutionException(FrameworkBundle.message("framework.symfony.failed.to.parse.output",
                                                           symfonyData.getPhpPath(false), symfonyData.getPath(false), e.getMessage()));
    }
    catch (JDOMException e) {
      LOG.warn(e);
      throw new FrameworkDescriptionProvider.FrameworkParseException(command, listCommandsOutput.getDescriptiveOutput(),
                                                                     FrameworkBundle.message("framework.symfony.failed.to.parse.output.as.xml",
                                                                                             e.getMessage()));
    }
    // Assumes the container element and, for every task, the "arguments", "help" and "aliases"
    // children are present, since JDOM's getChild returns null for a missing child.
    final List<Element> tasks = document.getChild(tasksElementName).getChildren(taskElementName);
    final List<FrameworkCommand> commands = new ArrayList<FrameworkCommand>(tasks.size());
    for (Element task : tasks) {
      final List<Element> parameterElements = task.getChild("arguments").getChildren("argument");
      final List<FrameworkCommand.Parameter> parameters = new ArrayList<FrameworkCommand.Parameter>(parameterElements.size());
      for (Element parameterElement : parameterElements) {
        final String name = parameterElement.getAttributeValue("name");
        // Only is_required="0" marks an argument as optional with default "null"; any other value,
        // or a missing attribute, leaves the default null.
        final boolean hasDefaultValue = "0".equals(parameterElement.getAttributeValue("is_required"));
        parameters.add(new FrameworkCommand.Parameter(name, hasDefaultValue ? "null" : null));
      }
      String help = task.getChild("help").getText();
      // Line breaks are turned into <br/> to match the HTML-style help built for the other
      // families.
      help = StringUtil.convertLineSeparators(help, "<br/>");
      // The primary command takes the task's "id" attribute; for example, a task with two aliases
      // yields three commands that share the same parameters and help.
      commands.add(new FrameworkCommand(task.getAttributeValue("id"), parameters, help, symfonyFramework));
      final List<Element> aliasElements = task.getChild("aliases").getChildren("alias");
      if (!aliasElements.isEmpty()) {
        for (Element aliasElement : aliasElements) {
          commands.add(new FrameworkCommand(aliasElement.getText(), parameters, help, symfonyFramework));
        }
      }
    }
    return commands;
  }

  /**
   * Checks run in a fixed order, and "contains" is case-sensitive: 1.x output is matched on
   * lowercase "symfony version", while 2 and 3 are matched on "Symfony version". For example,
   * output containing "Symfony version 3.4.0" maps to VERSION_3.
   */
  @NotNull
  public static SymfonyVersion getVersion(String[] command, ScriptRunnerUtil.ScriptOutput versionOutput)
    throws FrameworkDescriptionProvider.FrameworkParseException, ExecutionException {
    final String versionDescription = versionOutput.getFilteredOutput();
    // Empty output cannot identify a version, so it is reported as a parse failure that carries
    // the full output.
    if (StringUtil.isEmpty(versionDescription)) {
      throw new FrameworkDescriptionProvider.FrameworkParseException(command, versionOutput.getDescriptiveOutput(),
                                                                     FrameworkBundle.message("framework.symfony.failed.to.determine.version"));
    }
    // 1.0 is rejected with an ExecutionException rather than a parse error, because its version
    // was recognized but it is not supported.
    if (versionDescription.contains("symfony version 1.0.")) {
      throw new ExecutionException(
        FrameworkBundle.message("framework.symfony.symfony.v.1.0.is.not.supported.you.may.enable.it.via.custom.framework.description"));
    }
    if (versionDescription.contains("symfony version 1.1.") || versionDescription.contains("symfony version 1.2.")) {
      return VERSION_1_1_OR_1_2;
    }
    else if (versionDescription.contains("symfony version 1.3.") || versionDescription.contains("symfony version 1.4.")) {
      return VERSION_1_3_OR_1_4;
    }
    else if (versionDescription.contains("Symfony version 2.")) {
      return VERSION_2_0;
    } else if (versionDescription.contains("Symfony version 3.")) {
        return VERSION_3;
    }
    // Any other version text, including a major version above 3, ends in a parse exception that
    // carries the text that was checked.
    throw new FrameworkDescriptionProvider.FrameworkParseException(command, versionDescription,
                                                                   FrameworkBundle.message("framework.symfony.failed.to.determine.version"));
  }

  /**
   * The default creates a project through "generate:project tmp"; versions 2 and 3 override this
   * to throw.
   */
  public String[] getCommandToCreateProject(FrameworkPathDialog.Data symfonyData) {
    return symfonyData.createCommand("generate:project", "tmp");
  }

  /**
   * Runs the script with no task arguments and joins its output lines with <br/> before
   * normalizing them into the general help text.
   */
  @Nullable
  public String getHelp(FrameworkPathDialog.Data symfonyData, @Nullable Project project, String workingDirectory)
    throws ExecutionException {
    final String[] helpStrings = FrameworkUtils.executeCommandWithFullOutput(symfonyData.createCommand(),
                                                                             workingDirectory, project, true, false).getOutputToParseArray();
    final StringBuilder sb = new StringBuilder();
    for (String s : helpStrings) {
      sb.append(s).append("<br/>");
    }
    return FrameworkDescription.normalizeHelp(sb.toString());
  }

  /**
   * The data-based lookup used by the 1.x families, which run commands through the dialog data in
   * the project folder.
   */
  public abstract List<FrameworkCommand> getCommands(FrameworkPathDialog.Data symfonyData, String projectFolder,
                                                     @Nullable Project project, FrameworkDescription symfonyFramework)
    throws ExecutionException, FrameworkDescriptionProvider.FrameworkParseException;

  /**
   * Tells callers whether the path-based getCommands may be used; only VERSION_2_0 and VERSION_3
   * return true.
   */
  public abstract boolean isSuitableForComponent();

  /**
   * The path-based lookup used by versions 2 and 3, with a progress indicator passed on to the XML
   * parser.
   */
  public abstract List<FrameworkCommand> getCommands(String[] path,
                                                     @Nullable Project project,
                                                     @NotNull FrameworkDescription frameworkDescription,
                                                     @NotNull ProgressIndicator pi) throws ExecutionException, FrameworkDescriptionProvider.FrameworkParseException;

  /**
   * Returns the localized label given to the constructor.
   */
  @Nls
  public String getPresentableText() {
    return myPresentableText;
  }

  /**
   * Returns the short identifier given to the constructor.
   */
  public String getId() {
    return myId;
  }
}
