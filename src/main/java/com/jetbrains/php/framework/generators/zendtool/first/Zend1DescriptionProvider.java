/*
 * Connects the Zend Tool console to the generic framework description provider, using the path of
 * the zf script as its user data. Building the description and the commands is delegated to
 * Zend1Utils, keyed by that path. getFrameworkUserData asks the user for the path through
 * Zend1PathDialog. parseUserData reads the path back from a saved configuration's invoke text.
 */
package com.jetbrains.php.framework.generators.zendtool.first;

import com.intellij.execution.RunCanceledByUserException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkConfigurationDescription;
import com.jetbrains.php.framework.data.FrameworkDescription;
import com.jetbrains.php.framework.generators.AbstractFrameworkDescriptionProvider;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Zend1DescriptionProvider extends AbstractFrameworkDescriptionProvider<String> {
  /**
   * This id is returned by getFrameworkId.
   */
  @NonNls public static final String ZEND_FRAMEWORK_ID = "com.zend.framework";

  @Override
  public FrameworkDescription getFrameworkDescription(String consoleToolPath) {
    return Zend1Utils.getFrameworkDescription(consoleToolPath);
  }

  @Override
  public List<FrameworkCommand> getFrameworkCommands(String consoleToolPath, @Nullable Project project, @NotNull ProgressIndicator pi)
    throws FrameworkDescriptionProvider.FrameworkExecutionException, FrameworkDescriptionProvider.FrameworkParseException,
           RunCanceledByUserException {
    return Zend1Utils.getFrameworkCommands(consoleToolPath, project, pi);
  }

  @Override
  public @NotNull String getFrameworkName() {
    return getFrameworkNameText();
  }

  /**
   * Closing the dialog without confirming throws RunCanceledByUserException, so callers never
   * receive a null path from a cancelled dialog.
   */
  @Override
  public @Nullable String getFrameworkUserData(@Nullable Project project) throws RunCanceledByUserException {
    Zend1PathDialog dialog = Zend1PathDialog.getInstance(project);
    if (!dialog.showAndGet()) {
      throw new RunCanceledByUserException();
    }
    return dialog.getPath();
  }

  @Override
  public String getFrameworkId() {
    return ZEND_FRAMEWORK_ID;
  }
  
  /**
   * Returns the first space-separated token of the invoke text, with quotes kept together and then
   * stripped. For example, "\"/opt/zf tools/zf.sh\" create project" yields /opt/zf tools/zf.sh. A
   * null invoke text gives an empty string, and so does one that splits into no tokens.
   */
  @Override
  public String parseUserData(FrameworkConfigurationDescription framework) {
    final String invokeText = framework.getInvokeText();
    if (invokeText == null) {
      return "";
    }
    final List<String> elements = StringUtil.splitHonorQuotes(invokeText, ' ');
    if (elements.isEmpty()) {
      return "";
    }
    return StringUtil.unquoteString(elements.get(0));
  }

  /**
   * The same bundle key supplies the path dialog's title.
   */
  public static String getFrameworkNameText() {
    return FrameworkBundle.message("framework.zend1.name.zend.tool.framework");
  }
}
