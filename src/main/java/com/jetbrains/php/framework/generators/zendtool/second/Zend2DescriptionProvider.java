/*
 * Connects the Zend Framework 2 tool to the framework generator. The user picks the tool and PHP
 * paths in a Zend2PathDialog, and Zend2Utils builds the description and runs the tool's help to
 * discover commands. Closing the dialog without confirming throws RunCanceledByUserException
 * rather than returning null. A stored configuration becomes Data again by parsing its invoke
 * text.
 */
package com.jetbrains.php.framework.generators.zendtool.second;

import com.intellij.execution.RunCanceledByUserException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkConfigurationDescription;
import com.jetbrains.php.framework.data.FrameworkDescription;
import com.jetbrains.php.framework.generators.AbstractFrameworkDescriptionProvider;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider.FrameworkExecutionException;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider.FrameworkParseException;
import com.jetbrains.php.framework.ui.FrameworkPathDialog.Data;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.FrameworkBundle.message;

public class Zend2DescriptionProvider extends AbstractFrameworkDescriptionProvider<Data> {

  /**
   * Written into each FrameworkDescription that Zend2Utils builds.
   */
  @NonNls public static final String ZEND_FRAMEWORK_ID = "com.zend.framework2";

  @Override
  public FrameworkDescription getFrameworkDescription(Data data) {
    return Zend2Utils.getFrameworkDescription(data);
  }

  @Override
  public List<FrameworkCommand> getFrameworkCommands(Data data, @Nullable Project project, @NotNull ProgressIndicator pi)
    throws FrameworkExecutionException, FrameworkParseException, RunCanceledByUserException {
    // The tool's help runs in the project base directory, or with a null working directory when
    // there is no project.
    String workingDirectory = project != null ? project.getBasePath() : null;
    return Zend2Utils.getFrameworkCommands(data, project, workingDirectory);
  }

  @NotNull
  @Override
  public String getFrameworkName() {
    return getFrameworkNameText();
  }

  @Override
  public String getFrameworkId() {
    return ZEND_FRAMEWORK_ID;
  }

  @Nullable
  @Override
  public Data getFrameworkUserData(@Nullable Project project) throws RunCanceledByUserException {
    // getInstance picks the project-less dialog when project is null.
    Zend2PathDialog dialog = Zend2PathDialog.getInstance(project);
    if (!dialog.showAndGet()) {
      throw new RunCanceledByUserException();
    }
    else {
      return dialog.getData();
    }
  }

  @Override
  public Data parseUserData(FrameworkConfigurationDescription framework) {
    // The invoke text is what Zend2Utils stores: the PHP command, a space, then the tool path.
    String invokeText = framework.getInvokeText();
    return Data.parseInvokeText(invokeText);
  }

  /**
   * Also used as the prefix of each description name and as the dialog title text key.
   */
  public static String getFrameworkNameText() {
    return message("framework.zend2.name.zend.tool.framework");
  }
}
