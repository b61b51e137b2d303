/*
 * Runs the ZF2 tool's help command built from the dialog Data and parses its output with
 * Zend2HelpParser into FrameworkCommands. All commands share one FrameworkDescription, whose
 * invoke text is the PHP command, a space, and the tool path. Zend2DescriptionProvider parses that
 * text back into Data. Execution failures and empty results each surface as their own exception
 * type.
 */
package com.jetbrains.php.framework.generators.zendtool.second;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ScriptRunnerUtil.ScriptOutput;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.jetbrains.php.framework.FrameworkUtils;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkDescription;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider.FrameworkExecutionException;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider.FrameworkParseException;
import com.jetbrains.php.framework.ui.FrameworkPathDialog.Data;

import java.util.List;

import org.jetbrains.annotations.Nullable;

final class Zend2Utils {

  private static final String DEFAULT_ALIAS = "zf2";

  private Zend2Utils() {
  }

  public static FrameworkDescription getFrameworkDescription(Data data) {
    // The description uses the true variants of both paths, while the executable name below comes
    // from getPath(false).
    String path = data.getPath(true);
    String phpCommand = data.getPhpPath(true);

    return new FrameworkDescription(Zend2DescriptionProvider.getFrameworkNameText() + '_' + FrameworkUtils.getCurrentFormattedDate(),
                                    phpCommand + " " + path, DEFAULT_ALIAS, true,
                                    Zend2DescriptionProvider.ZEND_FRAMEWORK_ID, null);
  }

  public static List<FrameworkCommand> getFrameworkCommands(Data data, @Nullable Project project, @Nullable String workingDirectory)
    throws FrameworkParseException, FrameworkExecutionException {
    try {
      String[] helpCommand = getHelpCommand(data);

      ScriptOutput help =
        FrameworkUtils.executeCommandWithFullOutput(helpCommand, workingDirectory, project, true, false, false, !SystemInfo.isWindows);
      FrameworkDescription frameworkDescription = getFrameworkDescription(data);
      // The last path segment after converting separators to '/'. For example,
      // C:\tools\zftool.phar gives zftool.phar, which the parser expects at the start of command
      // lines.
      String executableName = VfsUtil.extractFileName(FileUtil.toSystemIndependentName(data.getPath(false)));
      Zend2HelpParser parser = new Zend2HelpParser(help, helpCommand, frameworkDescription, executableName);
      List<FrameworkCommand> commands = parser.getCommands();
      // For example, output with only a banner parses to nothing and is reported with the command
      // and full output.
      if (commands.isEmpty()) {
        throw new FrameworkDescriptionProvider.FrameworkParseException(helpCommand, help.getDescriptiveOutput(), "No commands were found");
      }
      return commands;
    }
    catch (ExecutionException e) {
      throw new FrameworkExecutionException(e);
    }
  }

  /**
   * The command array is whatever Data.createCommand builds from the dialog's paths.
   */
  private static String[] getHelpCommand(Data data) {
    return data.createCommand();
  }
}
