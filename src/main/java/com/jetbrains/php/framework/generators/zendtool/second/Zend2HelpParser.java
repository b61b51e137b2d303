/*
 * Turns the text printed by a ZF2 tool's help into FrameworkCommands. Lines beginning with the
 * executable name become commands. Indented lines after a command are collected and merged into
 * its HTML help when a non-indented line ends the block, and "Reason for failure:" stops the
 * parse. An instance holds a read cursor, myLineNumber, that getNextLine advances and moveBack
 * rewinds. getCommands parses and returns the accumulated list, so a second call starts at the end
 * and adds nothing.
 */
package com.jetbrains.php.framework.generators.zendtool.second;

import com.intellij.execution.process.ScriptRunnerUtil.ScriptOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkDescription;
import com.jetbrains.php.framework.data.FrameworkOption;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider.FrameworkParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.FrameworkBundle.message;

class Zend2HelpParser {

  private static final Logger LOG = Logger.getInstance(Zend2HelpParser.class);

  /**
   * Four spaces separate a usage from its description, and a leading run of them marks a wrapped
   * continuation line.
   */
  private static final String SEPARATOR = "    ";
  /**
   * Command text reported when the tool itself died with an uncaught exception.
   */
  @SuppressWarnings("SpellCheckingInspection")
  private static final String[] FAILED_TO_PARSE_COMMAND_NAME = {"ZF2 tool creation"};
  private final List<FrameworkCommand> myCommands = new ArrayList<FrameworkCommand>();
  private final FrameworkDescription myFrameworkDescription;
  /**
   * Index of the next entry in myLines to read.
   */
  private int myLineNumber;
  private final String[] myLines;
  private final String[] myCommandText;
  private final String myWholeOutput;
  private final String myExecutableName;

  Zend2HelpParser(ScriptOutput output, String[] commandText, FrameworkDescription frameworkDescription, String executableName) {
    this(output.getOutputToParseArray(), commandText, output.getDescriptiveOutput(), frameworkDescription, executableName);
  }

  Zend2HelpParser(String[] lines, String[] commandText, String wholeOutput, FrameworkDescription frameworkDescription, String executableName) {
    myFrameworkDescription = frameworkDescription;
    myLines = lines;
    myCommandText = commandText;
    myWholeOutput = wholeOutput;
    myExecutableName = executableName;
  }

  public List<FrameworkCommand> getCommands() throws FrameworkParseException {
    parse();
    return myCommands;
  }

  private void parse() throws FrameworkParseException {

    // Usage:

    @NonNls String line = getNextLine();
    // Skips blank lines, banner lines starting with "ZFTool" and dashed rules; the first other
    // line is validated and then processed by the main loop.
    while (line != null && (line.isEmpty() || line.startsWith("ZFTool") || line.startsWith("---"))) {
      line = getNextLine();
    }

    // Throws only for a fatal uncaught Zend error. A null line, meaning every line was skipped,
    // passes and yields no commands.
    checkIsValidToParse(line);

    // actions:

    FrameworkCommand command = null;
    List<String> optionsAndParamsInfo = new ArrayList<String>();
    while (line != null) {
      // Usage lines may sit at column 0 or be indented by two spaces; they can wrap onto following
      // four-space lines, which are joined first.
      if (line.startsWith("  " + myExecutableName) || line.startsWith(myExecutableName)) {
        line = checkNextLineAsContinuation(line);
        command = parseCommand(line, myCommandText, myWholeOutput, myFrameworkDescription);
        myCommands.add(command);
      }
      else if (line.isEmpty() || line.startsWith(" ")) {
        // process help
        if (!line.isEmpty()) {
          // Following lines that start with four spaces are joined onto this help entry.
          line = checkNextLineAsContinuation(line);

          // enrich help:
          optionsAndParamsInfo.add(line);
        }
      }
      else {
        // end of help
        if (!optionsAndParamsInfo.isEmpty()) {
          // A help block seen before any command throws "Command not found" inside improveHelp.
          improveHelp(command, optionsAndParamsInfo);
        }
        // Resetting here keeps the next block's help from attaching to the previous command.
        command = null;
        optionsAndParamsInfo.clear();

        // Help collected before this line has already been applied above.
        if (line.startsWith("Reason for failure:")) {
          return;
        }
      }

      line = getNextLine();
    }
  }

  private void checkIsValidToParse(@Nullable String line) throws FrameworkParseException {
    if (line != null && line.startsWith("Fatal error: Uncaught Zend")) {
      // The raw lines, joined with newlines, are reported instead of the descriptive output.
      String lines = StringUtil.join(myLines, "\n");
      throw new FrameworkParseException(FAILED_TO_PARSE_COMMAND_NAME, lines, message("framework.zend2.parser.failed.by.outer.exception"));
    }
  }

  /**
   * Recursively appends each next line starting with four spaces, trimmed and after one space. For
   * example, "zf create <name>" followed by "    <module>" becomes "zf create <name> <module>".
   * The first non-matching line is pushed back for the main loop, and at end of input nothing is
   * pushed back.
   */
  private String checkNextLineAsContinuation(String line) {
    String nextLine = getNextLine();
    if (nextLine != null) {
      if (nextLine.startsWith(SEPARATOR)) {
        line += " " + nextLine.trim();
        line = checkNextLineAsContinuation(line);
      }
      else {
        moveBack();
      }
    }
    return line;
  }

  private void improveHelp(FrameworkCommand command, List<String> info) throws FrameworkParseException {
    if (command == null) {
      throw new FrameworkParseException(myCommandText, myWholeOutput, "Command not found");

    }
    // The existing help is wrapBasicLine's HTML. Unwrapping it lets the help rows join one
    // document: html, the usage table, then a second table of help rows.
    String basicLine = command.getHelp();
    StringBuilder sb = new StringBuilder();
    sb.append("<html>").append(unwrapBasicLineHelp(basicLine));
    sb.append("<table>");

    for (String helpLine : info) {
      helpLine = escapeBraces(helpLine);
      // Splits at the first four-space gap into two cells. For example, "--force    overwrite
      // files" becomes a row with the cells --force and overwrite files; a line without the gap
      // fills a single cell.
      int separatorIndex = helpLine.indexOf(SEPARATOR);
      if (separatorIndex == -1) {
        sb.append("<tr><td>").append(helpLine).append("</td></tr>");
      }
      else {
        sb.append("<tr><td>").append(helpLine.substring(0, separatorIndex).trim()).append("</td><td>")
          .append(helpLine.substring(separatorIndex).trim()).append("</td></tr>");
      }
    }
    sb.append("</table>").append("</html>");
    command.setHelp(sb.toString());
  }

  private static String wrapBasicLine(String line) {
    // After escaping, the first four-space run becomes a cell break, giving a bold usage cell and
    // a description cell.
    return "<html><table><tr><td><b>" + escapeBraces(line).replaceFirst(SEPARATOR, "</b></td><td>") + "</td></tr></table></html>";
  }

  private static String unwrapBasicLineHelp(String help) {
    // Strips exactly the length of "<html>" from the front and "</html>" from the end.
    return help.substring("<html>".length(), help.length() - "</html>".length());
  }

  private FrameworkCommand parseCommand(String line, String[] commandText, String output, FrameworkDescription framework)
    throws FrameworkParseException {
    int separatorIndex = line.indexOf(SEPARATOR);
    if (separatorIndex == -1) {
      throw new FrameworkParseException(commandText, output, "Command without separator:" + line);
    }
    // Keeps the text before the first separator and drops the executable prefix. With executable
    // zftool.phar, "  zftool.phar create module <name> [<path>]    Create a module" gives "create
    // module <name> [<path>]".
    String command = line.substring(0, separatorIndex).trim().substring(myExecutableName.length()).trim();

    String basicText;
    // The command name ends at whichever of "[" or "<" comes first. In the example the name is
    // "create module" and the remainder is "<name> [<path>]".
    int optionalParamIndex = command.indexOf("[");
    int paramIndex = command.indexOf("<");

    if (optionalParamIndex == -1 && paramIndex == -1) {
      basicText = command;
    }
    else if (optionalParamIndex == -1) {
      basicText = command.substring(0, paramIndex).trim();
    }
    else if (paramIndex == -1) {
      basicText = command.substring(0, optionalParamIndex).trim();
    }
    else {
      // This branch is trimmed like the ones above. The remainder is trimmed just below.
      basicText = command.substring(0, Math.min(paramIndex, optionalParamIndex)).trim();
    }

    command = command.substring(basicText.length()).trim();

    List<FrameworkCommand.Parameter> params = new ArrayList<FrameworkCommand.Parameter>();
    List<FrameworkOption> options = new ArrayList<FrameworkOption>();

    // Tokens are split on spaces, trimmed, and empty ones dropped. A bracketed element spanning
    // tokens is joined without spaces until its closing bracket, so "<module" "name>" becomes
    // "<modulename>".
    List<String> parts = Arrays.asList(StringUtil.split(command, " ", true, true));
    String currentElement = null;
    boolean isOptional = false;

    for (String part : parts) {
      if (currentElement != null) {
        currentElement += part;
        if ((isOptional && currentElement.endsWith("]")) || (!isOptional && currentElement.endsWith(">"))) {
          parseElement(currentElement, isOptional, params, options);
          currentElement = null;
        }
        continue;
      }
      else if (part.startsWith("[")) {
        if (part.endsWith("]")) {
          parseElement(part, true, params, options);
          continue;
        }
        else {
          currentElement = part;
          isOptional = true;
          continue;
        }
      }
      else if (part.startsWith("<")) {
        if (part.endsWith(">")) {
          parseElement(part, false, params, options);
          continue;
        }
        else {
          currentElement = part;
          isOptional = false;
          continue;
        }
      }
      else {
        // Any token outside brackets, such as a bare word, aborts the parse.
        throw new FrameworkParseException(commandText, output, "Unexpected element in parameters and options " + part + " in:" + line);
      }
    }

    // Any name beginning with "version" collapses to plain "version".
    if (basicText.startsWith("version")) { // special cases, one of default ones
      basicText = "version";
    }

    // The help starts as a one-row table built from the whole joined line; improveHelp may extend
    // it later.
    return new FrameworkCommand(basicText, params, false, wrapBasicLine(line), Collections.<FrameworkOption>emptyList(), framework);
  }

  /**
   * "<name>" gives a required parameter; "[<path>]" gives path with default "null"; a bare word
   * inside brackets gives a parameter; anything starting with "-" adds nothing.
   */
  private static void parseElement(String element, boolean isOptional, List<FrameworkCommand.Parameter> params, List<FrameworkOption> options) {
    if (isOptional) {
      element = element.substring(1, element.length() - 1);
    }
    if (element.startsWith("<")) { // first class arguments
      // A missing closing ">" is only logged; the last character is still cut off.
      LOG.assertTrue(element.endsWith(">"), element);
      element = element.substring(1, element.length() - 1);
      params.add(new FrameworkCommand.Parameter(element, isOptional ? "null" : null));
    }
    else { // it could be only non-first class arguments
      if (!element.startsWith("-")) {
        params.add(new FrameworkCommand.Parameter(element, isOptional ? "null" : null));
      }
    }
  }

  private String getNextLine() {
    // Returns null at the end; null entries are skipped by recursing.
    if (myLineNumber == myLines.length) {
      return null;
    }
    String line = myLines[myLineNumber];
    myLineNumber++;
    return line == null ? getNextLine() : line;
  }

  /**
   * Called only right after getNextLine returned a line, so it steps back exactly onto that line.
   */
  private void moveBack() {
    myLineNumber--;
  }

  private static String escapeBraces(String text) {
    // The patterns contain no regex metacharacters, so replaceAll swaps literal brackets; this
    // keeps usage text such as <name> visible inside HTML help.
    text = text.replaceAll("<", "&lt;");
    return text.replaceAll(">", "&gt;");
  }
}
