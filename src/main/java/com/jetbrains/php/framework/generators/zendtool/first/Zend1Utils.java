/*
 * Builds the framework description and command list for a Zend Framework 1 command-line tool.
 * getFrameworkCommands creates one FrameworkDescription, then getCommands runs the tool with "show
 * manifest" and feeds each output line to a Zend1Manifest. If that yields no commands, it throws a
 * parse exception. Otherwise the commands get help from Zend1HelpParser and are patched by
 * patchDefaultValues, which reads a static table of where "null" defaults begin. Each Zend1Command
 * is then converted into a FrameworkCommand bound to that same description, with checkProgress
 * called between the slow steps.
 */
package com.jetbrains.php.framework.generators.zendtool.first;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunCanceledByUserException;
import com.intellij.execution.process.ScriptRunnerUtil.ScriptOutput;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.Trinity;
import com.jetbrains.php.framework.FrameworkUtils;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkDescription;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider.FrameworkExecutionException;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider.FrameworkParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.FrameworkBundle.message;
import static com.jetbrains.php.framework.FrameworkUtils.PROJECT_DIR_VARIABLE_SYMBOL;
import static com.jetbrains.php.framework.FrameworkUtils.checkProgress;

final class Zend1Utils {

  /**
   * Alias stored in every FrameworkDescription built by getFrameworkDescription.
   */
  private static final String DEFAULT_ALIAS = "zf1";

  private Zend1Utils() {
  }

  /**
   * Runs and parses the manifest, then enriches the commands. patchDefaultValues runs after
   * fillWithDefaultValueAndHelp, so it sees whatever defaults that call has already set.
   */
  @NotNull
  private static List<Zend1Command> getCommands(String path, @Nullable Project project, FrameworkDescription framework, ProgressIndicator pi)
    throws ExecutionException, FrameworkParseException {

    Zend1Manifest manifest = new Zend1Manifest();
    checkProgress(pi);
    ScriptOutput manifestDescription = getManifestDescription(path, project);
    for (String command : manifestDescription.getOutputToParseArray()) {
      manifest.parseString(command);
    }
    checkProgress(pi);
    List<Zend1Command> commands = manifest.getConsoleCommandData();

    // The exception carries the manifest command and the full descriptive output so the failure
    // can be shown with its context.
    if (commands.isEmpty()) {
      throw new FrameworkParseException(getManifestCommand(path), manifestDescription.getDescriptiveOutput(),
                                        message("framework.zend1.no.commands.found"));
    }

    Zend1HelpParser.fillWithDefaultValueAndHelp(commands, path, project, framework, pi);
    patchDefaultValues(commands);

    return commands;
  }

  /**
   * Failures to start or run the tool arrive as ExecutionException and are rethrown wrapped in
   * FrameworkExecutionException. The single zendDescription is shared by every converted command.
   */
  static List<FrameworkCommand> getFrameworkCommands(String path, @Nullable Project project, ProgressIndicator pi)
    throws FrameworkParseException, FrameworkExecutionException, RunCanceledByUserException {

    FrameworkDescription zendDescription = getFrameworkDescription(path);

    checkProgress(pi);
    List<Zend1Command> zend1Commands;
    try {
      zend1Commands = getCommands(path, project, zendDescription, pi);
    }
    catch (ExecutionException e) {
      throw new FrameworkExecutionException(e);
    }
    List<FrameworkCommand> commands = new ArrayList<FrameworkCommand>(zend1Commands.size());
    for (Zend1Command zend1Command : zend1Commands) {
      commands.add(Zend1Command.getFrameworkCommand(zend1Command, zendDescription));
    }

    return commands;
  }

  /**
   * Key is (provider, action, specialty), with a null specialty for the plain form of a command.
   * Value is the parameter from which "null" defaults begin. For example, ("model", "create",
   * null) maps to "module".
   */
  private static final Map<Trinity<String, String, String>, String> myFirstDefaultNullValues =
    new HashMap<Trinity<String, String, String>, String>();

  static {
    myFirstDefaultNullValues.put(new Trinity<String, String, String>("project", "create", null), "name-of-profile");
    myFirstDefaultNullValues.put(new Trinity<String, String, String>("model", "create", null), "module");
    myFirstDefaultNullValues.put(new Trinity<String, String, String>("form", "create", null), "module");
    myFirstDefaultNullValues.put(new Trinity<String, String, String>("db-adapter", "configure", null), "dsn");
    myFirstDefaultNullValues.put(new Trinity<String, String, String>("db-table", "create", null), "module");
    myFirstDefaultNullValues.put(new Trinity<String, String, String>("db-table", "create", "from-database"), "module");
    myFirstDefaultNullValues.put(new Trinity<String, String, String>("project-provider", "create", null), "actions");
  }

  /**
   * For each command, once a parameter with a default (or the table's named parameter) is reached,
   * every later parameter without a default gets "null". For model create with parameters name,
   * module and x, none defaulted: name stays required, while module and x become "null".
   */
  private static void patchDefaultValues(List<Zend1Command> commands) {
    for (Zend1Command command : commands) {
      if (isCreateProjectCommand(command)) {
        for (FrameworkCommand.Parameter parameter : command.getParameters()) {
          if ("path".equals(parameter.getName())) {
            // For project create, the path parameter defaults to the project-directory symbol
            // wrapped in literal double quotes.
            parameter.setDefaultValue("\"" + PROJECT_DIR_VARIABLE_SYMBOL + "\"");
          }
        }
      }
      boolean foundDefaultValue = false;
      // Raw Trinity lookup. With no table entry the result is null, and the name comparison below
      // never matches, so only existing defaults start the "null" run.
      String firstNullDefaultParameter =
        myFirstDefaultNullValues.get(new Trinity(command.getProvider(), command.getAction(), command.getSpecialty()));
      for (FrameworkCommand.Parameter parameter : command.getParameters()) {
        if (parameter.hasDefaultValue()) {
          foundDefaultValue = true;
        }
        else if (parameter.getName().equals(firstNullDefaultParameter)) {
          // The named parameter starts the run even though it had no default of its own.
          foundDefaultValue = true;
          parameter.setDefaultValue("null");
        }
        else if (foundDefaultValue && parameter.getDefaultValue() == null) {
          // Parameters before the first default are left without one.
          parameter.setDefaultValue("null");
        }
      }
    }
  }

  private static boolean isCreateProjectCommand(Zend1Command command) {
    return "project".equals(command.getProvider()) && "create".equals(command.getAction());
  }

  @NotNull
  static FrameworkDescription getFrameworkDescription(String path) {
    // A path containing a space is stored quoted; for example, C:\Program Files\zf.bat becomes
    // "C:\Program Files\zf.bat". The manifest command below uses the unquoted path.
    if (path.contains(" ")) {
      path = "\"" + path + "\"";
    }
    // Name is the localized framework name, an underscore, then the current formatted date; the
    // flag and trailing null are passed through unchanged.
    return new FrameworkDescription(Zend1DescriptionProvider.getFrameworkNameText() + '_' + FrameworkUtils.getCurrentFormattedDate(),
                                    path, DEFAULT_ALIAS, true, "com.zend.framework", null);
  }

  private static ScriptOutput getManifestDescription(String path, @Nullable Project project) throws ExecutionException {
    // The final flag is true on every system except Windows.
    return FrameworkUtils.executeCommandWithFullOutput(getManifestCommand(path), null, project, true, !SystemInfo.isWindows);
  }

  /**
   * Also passed as the command text of the parse exception in getCommands.
   */
  private static String[] getManifestCommand(String path) {
    return new String[] { path, "show", "manifest" };
  }

}
