/*
 * A path dialog for choosing the zf script. It specializes FrameworkPathDialog with Zend-specific
 * titles, labels, a help id and a single-file chooser. The expected script name depends on the
 * operating system. getInstance uses the project-bound constructor only when a project is given.
 */
package com.jetbrains.php.framework.generators.zendtool.first;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.framework.ui.FrameworkPathDialog;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class Zend1PathDialog extends FrameworkPathDialog {
  /**
   * The expected script is zf.bat on Windows and zf.sh elsewhere, and its name is inserted into
   * the chooser description.
   */
  @NonNls private static final String ZEND_EXECUTABLE = SystemInfo.isWindows ? "zf.bat" : "zf.sh";

  static Zend1PathDialog getInstance(@Nullable Project project) {
    return project == null ? new Zend1PathDialog() : new Zend1PathDialog(project);
  }

  private Zend1PathDialog() {
    super(false, ZEND_EXECUTABLE);
  }

  private Zend1PathDialog(@NotNull final Project project) {
    super(project, false, ZEND_EXECUTABLE);
  }

  @Override
  @Nls
  protected String getDialogTitle() {
    return FrameworkBundle.message("framework.zend1.name.zend.tool.framework");
  }

  @Override
  @Nls
  protected String getFileChooserTitle() {
    return FrameworkBundle.message("framework.zend1.path.dialog.path.to.zend");
  }

  @Override
  @Nls
  protected String getFileChooserDescription() {
    return FrameworkBundle.message("framework.zend1.path.dialog.specify.zf.0", ZEND_EXECUTABLE);
  }

  @Override
  protected FileChooserDescriptor getFileChooserDescriptor() {
    // Lets the user pick exactly one file, and JAR files cannot be chosen.
    return FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor();
  }

  @Override
  @Nls
  protected String getPathLabelText() {
    return FrameworkBundle.message("framework.zend1.path.to.zf.tool");
  }

  /**
   * DialogWrapper uses this key to remember the dialog's size and position between openings.
   */
  protected String getDimensionServiceKey() {
    return "ZendPathDialog";
  }

  @Nullable
  @Override
  @NonNls
  protected String getHelpId() {
    return "reference.settings,zf1tool";
  }
}
