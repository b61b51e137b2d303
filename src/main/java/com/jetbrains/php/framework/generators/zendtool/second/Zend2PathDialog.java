/*
 * Dialog asking where the ZF2 tool is, offering zftool.phar or zf.php, built on
 * FrameworkPathDialog with texts from the message bundle. getInstance picks the constructor with
 * or without a project. The file chooser accepts a single file, with jars excluded.
 */
package com.jetbrains.php.framework.generators.zendtool.second;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.framework.ui.FrameworkPathDialog;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.FrameworkBundle.message;

final class Zend2PathDialog extends FrameworkPathDialog {
  /**
   * Both names go to the superclass, phar first, and are inserted into the chooser description
   * message.
   */
  @NonNls static final String ZEND_SCRIPT = "zf.php";
  @NonNls static final String ZEND_PHAR = "zftool.phar";

  /**
   * A null project selects the project-less constructor.
   */
  static Zend2PathDialog getInstance(@Nullable Project project) {
    if (project == null) {
      return new Zend2PathDialog();
    }
    else {
      return new Zend2PathDialog(project);
    }
  }

  private Zend2PathDialog() {
    super(true, new String[]{ZEND_PHAR, ZEND_SCRIPT});
  }

  private Zend2PathDialog(@NotNull Project project) {
    super(project, true, new String[]{ZEND_PHAR, ZEND_SCRIPT});
  }

  @Override
  protected String getDimensionServiceKey() {
    // Key under which the dialog's size and position are remembered between openings.
    return "Zend2PathDialog";
  }

  @Nls
  @Override
  protected String getDialogTitle() {
    return message("framework.zend2.name.zend.tool.framework");
  }

  @Nls
  @Override
  protected String getFileChooserTitle() {
    return message("framework.zend2.path.dialog.path.to.zend");
  }

  @Nls
  @Override
  protected String getFileChooserDescription() {
    return message("framework.zend2.path.dialog.specify.zf.0.or.1", ZEND_SCRIPT, ZEND_PHAR);
  }

  @Override
  protected FileChooserDescriptor getFileChooserDescriptor() {
    // Lets the user pick exactly one file; jar files are excluded.
    return FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor();
  }

  @Nls
  @Override
  protected String getPathLabelText() {
    return message("framework.zend2.path.to.zf.tool");
  }

  @NonNls
  @Nullable
  @Override
  protected String getHelpId() {
    // Help topic opened from the dialog's help button.
    return "reference.settings.zf2tool";
  }
}
