/*
 * Fills in each command's help text and parameter default values by running the zf script and
 * matching output lines that start with "zf " against each command's basic text. The first pass
 * reads the output of "zf --help". Each command still unmatched after that gets a narrower help
 * query for its provider, and its output is matched against every remaining command. A working
 * list holds the unmatched commands and shrinks as they are matched. If a narrower query does not
 * match the command it was run for, an ExecutionException names that command and the full query.
 */
package com.jetbrains.php.framework.generators.zendtool.first;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.framework.FrameworkUtils;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkDescription;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public final class Zend1HelpParser {
  private Zend1HelpParser() {
  }

  /**
   * Mutates the given commands in place through setHelp and Parameter.setDefaultValue. Tool output
   * is read with getOutputToParseArray, one line per element.
   */
  static void fillWithDefaultValueAndHelp(List<? extends Zend1Command> commands, String zendErchevePath, @Nullable Project project,
                                          FrameworkDescription zendFramework, ProgressIndicator pi)
    throws ExecutionException {
    String[] mainHelp = FrameworkUtils.executeCommandWithFullOutput(new String[]{zendErchevePath, "--help"}, null, project,
                                                                    true, true, false, !SystemInfo.isWindows).getOutputToParseArray();
    FrameworkUtils.checkProgress(pi);

    // A copy is taken so that removing matched commands does not change the caller's list.
    List<Zend1Command> unhandledCommands = new ArrayList<>(commands);
    readLinesIntoCommands(mainHelp, unhandledCommands);

    // Each pass either removes the head command or throws, so the loop ends after at most one tool
    // run per command.
    while (!unhandledCommands.isEmpty()) {
      FrameworkUtils.checkProgress(pi);

      Zend1Command command = unhandledCommands.get(0);

      String[] helpCommandText = getHelpCommand(command, zendErchevePath);

      String[] specialityHelp =
        FrameworkUtils.executeCommandWithFullOutput(helpCommandText, null, project, true, true, false,
                                                    !SystemInfo.isWindows).getOutputToParseArray();
      readLinesIntoCommands(specialityHelp, unhandledCommands);

      // The query was built from this command, so if it is still unmatched, running it again would
      // loop forever.
      if (unhandledCommands.contains(command)) {
        StringBuilder stringBuilder = new StringBuilder();
        // Joins the query with spaces for the error message.
        for (String s : helpCommandText) {
          if (stringBuilder.length() > 0) {
            stringBuilder.append(" ");
          }
          stringBuilder.append(s);
        }

        throw new ExecutionException(
          FrameworkBundle.message("framework.zend.help.parser.failed.to.find.help.for.0.in.1.output", command.getBasicText(),
                                  stringBuilder.toString()));
      }
    }
  }

  /**
   * Without a specialty this asks for "zf create project ?". With a specialty it asks for "zf
   * create project.?", so a single run lists every specialty of the provider.
   */
  private static String[] getHelpCommand(Zend1Command command, String zendErchevePath) {
    if (command.getSpecialty() == null) {
      return new String[]{zendErchevePath, command.getAction(), command.getProvider(), "?"};
    }
    else {
      return new String[]{zendErchevePath, command.getAction(), command.getProvider() + ".?"};
    }
  }

  /**
   * After the "zf " prefix is stripped, each line goes to the first unmatched command whose basic
   * text is a prefix of it, and to no other. The matched command is removed at once, so later
   * lines cannot overwrite its help.
   */
  private static void readLinesIntoCommands(String[] mainHelp, List<Zend1Command> unhandledCommands) {
    helpLines:
    for (@NonNls String helpLine : mainHelp) {
      helpLine = helpLine.trim();
      if (helpLine.startsWith("zf ")) {
        helpLine = helpLine.substring(3);
        for (Iterator<Zend1Command> iterator = unhandledCommands.iterator(); iterator.hasNext();) {
          Zend1Command command = iterator.next();
          if (helpLine.startsWith(command.getBasicText())) {
            readParameterDefaultValues(helpLine, command);
            command.setHelp(helpLine);
            iterator.remove();
            continue helpLines;
          }
        }
      }
    }
  }

  /**
   * For line "create project path[=.] name" and parameter "path", the name ends at index 19, which
   * is '['. The default is then read from index 21 up to the next ']', giving ".". A parameter
   * with no bracket after its name keeps its current default.
   */
  private static void readParameterDefaultValues(String helpLine, Zend1Command command) {
    for (FrameworkCommand.Parameter parameter : command.getParameters()) {
      int parameterIndex = helpLine.indexOf(parameter.getName());
      int firstBracketIndex = parameterIndex + parameter.getName().length();
      // default values are printed right after the parameter name as "[=value]"
      if (firstBracketIndex < helpLine.length() && '[' == helpLine.charAt(firstBracketIndex)) {
        String defaultValue = helpLine.substring(firstBracketIndex + 2, helpLine.indexOf(']', firstBracketIndex));
        parameter.setDefaultValue(defaultValue);
      }
    }
  }
}
