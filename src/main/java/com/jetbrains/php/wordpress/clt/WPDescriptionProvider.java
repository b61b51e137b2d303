/*
 * Registers WP-CLI with the framework command-line tool support. It names the tool, asks for its
 * path through the dialog, and rebuilds the path array from a stored invoke text. Building the
 * description and loading the commands are delegated to `WPCliUtils`. The same `String[]` token
 * array flows through: the dialog or `parseUserData` produces it, and `getFrameworkDescription`
 * and `getFrameworkCommands` consume it.
 */
package com.jetbrains.php.wordpress.clt;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunCanceledByUserException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkConfigurationDescription;
import com.jetbrains.php.framework.data.FrameworkDescription;
import com.jetbrains.php.framework.generators.AbstractFrameworkDescriptionProvider;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WPDescriptionProvider extends AbstractFrameworkDescriptionProvider<String[]> {
  @NonNls
  public static final String FRAMEWORK_NAME = "WP-CLI";

  /**
   * `WPCliUtils` also puts this id into the framework description it builds, linking generated
   * commands to this provider.
   */
  @NonNls
  static final String WP_CLI_FRAMEWORK_ID = "org.wp-cli";

  @Override
  public FrameworkDescription getFrameworkDescription(final String[] path) {
    return WPCliUtils.getWPCliFrameworkDescription(path);
  }

  @Override
  public List<FrameworkCommand> getFrameworkCommands(final String[] path,
                                                     @Nullable Project project,
                                                     @NotNull ProgressIndicator pi)
    throws FrameworkDescriptionProvider.FrameworkExecutionException, FrameworkDescriptionProvider.FrameworkParseException {
    try {
      return WPCliUtils.getFrameworkCommands(path, project, pi);
    }
    catch (ExecutionException e) {
      // Only process failures are wrapped here. Parse exceptions from `WPCliUtils` pass through
      // unchanged.
      throw new FrameworkDescriptionProvider.FrameworkExecutionException(e);
    }
  }

  @Override
  @NotNull
  public String getFrameworkName() {
    return FRAMEWORK_NAME;
  }

  @Override
  public String[] getFrameworkUserData(@Nullable Project project) throws RunCanceledByUserException {
    WPCliPathDialog dialog = WPCliPathDialog.getInstance(project);
    // Closing the dialog without confirming raises `RunCanceledByUserException`, so the caller
    // stops instead of using empty data.
    if (!dialog.showAndGet()) {
      throw new RunCanceledByUserException();
    }
    return dialog.getUserData();
  }

  @Override
  public String getFrameworkId() {
    return WP_CLI_FRAMEWORK_ID;
  }

  @Override
  public String[] parseUserData(final FrameworkConfigurationDescription framework) {
    String invokeText = framework.getInvokeText();
    // With no invoke text, the result is a single empty token, which `getDescriptionCommand` would
    // run as "".
    if (invokeText == null) {
      return new String[]{""};
    }
    // Quote-aware splitting keeps a quoted path with spaces as one token, reversing the quoting
    // done in `getWPCliFrameworkDescription`. Tokens past the second are ignored.
    List<String> elements = StringUtil.splitHonorQuotes(invokeText, ' ');
    switch (elements.size()) {
      case 0:
        return new String[]{""};
      case 1:
        return new String[]{StringUtil.unquoteString(elements.get(0))};
      default:
        return new String[]{StringUtil.unquoteString(elements.get(0)), StringUtil.unquoteString(elements.get(1))};
    }
  }
}
