/*
 * Configures the path dialog for the WP-CLI tool, where the user picks either a ".phar" script or
 * an executable named "wp.bat" on Windows and "wp" elsewhere. `getInstance` fills a `TextsBuilder`
 * with localized labels and picks a constructor depending on whether a project is given. Initial
 * field values come from a Composer-based lookup in the project, for the executable name or for
 * "wp-cli.phar". The overridden hooks validate the two fields and turn typed text into paths.
 * Script text is kept only when it ends in ".phar".
 */
package com.jetbrains.php.wordpress.clt;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.composer.ComposerUtils;
import com.jetbrains.php.framework.ui.FrameworkCompositePathDialog;
import com.jetbrains.php.wordpress.WPBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

final class WPCliPathDialog extends FrameworkCompositePathDialog {
  /**
   * Chosen once, at class load, from the running OS. The same name is used in the labels, the
   * validation, the initial lookup and the executable path parsing.
   */
  @NonNls
  private static final String WP_CLI_EXECUTABLE_NAME = SystemInfo.isWindows ? "wp.bat" : "wp";

  private WPCliPathDialog(final TextsBuilder textsBuilder) {
    super(textsBuilder, false);
  }

  private WPCliPathDialog(final Project project, final TextsBuilder builder) {
    super(project, builder, false);
  }

  /**
   * Callers may pass a null project. In that case the dialog is built through the constructor that
   * takes no project.
   */
  static WPCliPathDialog getInstance(@Nullable Project project) {
    final TextsBuilder textsBuilder = new TextsBuilder() {
      {
        myTitle = WPBundle.message("wp.cli.title");
        myScriptRadioButtonText = WPBundle.message("wp.cli.path.dlg.script.radio.button.installed.via.phar");
        myScriptPathLabelText = WPBundle.message("wp.cli.path.dlg.script.descriptor.title.path.to.phar");
        myExecutableRadioButtonText = WPBundle.message("wp.cli.path.dlg.radio.button.executable.available.installed.via.composer.etc");
        myExecutablePathLabelText = WPBundle.message("wp.cli.path.dlg.executable.path.path.to.0.colon", WP_CLI_EXECUTABLE_NAME);
        myScriptFileDescriptorTitle = WPBundle.message("wp.cli.path.dlg.script.descriptor.title.path.to.phar");
        myScriptFileDescriptorDescription = WPBundle.message("wp.cli.path.dlg.script.descriptor.description.specify.path.to.phar");
        myExecutableFileDescriptorTitle = WPBundle.message("wp.cli.path.dlg.executable.descriptor.title.path.to.0", WP_CLI_EXECUTABLE_NAME);
        myExecutableFileDescriptorDescription = WPBundle.message("wp.cli.path.dlg.executable.descriptor.description.specify.wp.cli.executable.0", WP_CLI_EXECUTABLE_NAME);
      }
    };
    return project == null ? new WPCliPathDialog(textsBuilder) : new WPCliPathDialog(project, textsBuilder);
  }

  @Nullable
  @Override
  protected ValidationInfo createExecutableValidationInfo(final TextFieldWithBrowseButton executablePathField) {
    // Delegates to the inherited standard check. It supplies the expected executable name and a
    // display name so that messages can refer to the tool.
    return createStandardValidationInfo(executablePathField, getExecutablePath(), WP_CLI_EXECUTABLE_NAME,
                                        WPBundle.message("wp.cli.wp.cli.executable"), myProject);
  }

  @Nullable
  @Override
  protected ValidationInfo createScriptValidationInfo(final TextFieldWithBrowseButton phpCodePathField) {
    // Two messages are passed: one for a path that was not provided and one for a file that was
    // not chosen. The inherited `createValidationInfo` decides which one applies.
    return createValidationInfo(phpCodePathField, getScriptPath(),
                                WPBundle.message("wp.cli.path.to.phar.file.is.not.provided"),
                                WPBundle.message("wp.cli.phar.file.is.not.chosen"));
  }

  @Override
  @Nullable
  protected String getInitialExecutablePath() {
    // Looks for a file named after the platform's executable inside the project. A null result
    // means the field gets no suggested value.
    VirtualFile file = ComposerUtils.findFileInProject(myProject, WP_CLI_EXECUTABLE_NAME);
    if (file != null) {
      return file.getPath();
    }
    return null;
  }

  @Override
  @Nullable
  protected String getInitialScriptPath() {
    VirtualFile file = ComposerUtils.findFileInProject(myProject, "wp-cli.phar");
    if (file != null) {
      return file.getPath();
    }
    return null;
  }

  @Override
  @Nullable
  protected String getScriptPath(final String input) {
    // Unlike the executable path, no expected file name is passed here. A null or empty result is
    // returned unchanged.
    @Nullable String pharPath = getPath(input, null);
    if (StringUtil.isEmpty(pharPath)) {
      return pharPath;
    }
    // Only ".phar" paths are accepted. For example, "/opt/wp-cli.phar" is returned, while
    // "/opt/wp" yields null.
    if (pharPath.endsWith(".phar")) {
      return pharPath;
    }

    return null;
  }

  @Override
  @Nullable
  protected String getExecutablePath(final String input) {
    // The executable name is passed so the inherited `getPath` can relate the input to "wp" or
    // "wp.bat".
    return getPath(input, WP_CLI_EXECUTABLE_NAME);
  }

  @Override
  protected String getDimensionServiceKey() {
    // Key under which the dialog's size and position are remembered between openings.
    return "WPCliPathDialog";
  }

  @Override
  @Nullable
  @NonNls
  protected String getHelpId() {
    return null;
  }
}
