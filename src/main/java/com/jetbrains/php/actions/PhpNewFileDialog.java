package com.jetbrains.php.actions;

import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.psi.PsiDirectory;
import com.jetbrains.php.templates.PhpCreateFileFromTemplateDataProvider;
import com.jetbrains.php.templates.PhpFileTemplateUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.BorderLayout;
import java.util.Properties;

/**
 * The "New PHP File" dialog: asks for the file name (a path below the directory may be given) and
 * creates the file from the PHP file template.
 */
public class PhpNewFileDialog extends DialogWrapper implements PhpCreateFileFromTemplateDataProvider {
  private final @NotNull PsiDirectory myDirectory;
  /**
   * Holds a file name, or a path below the directory written with either slash.
   */
  protected final JTextField myNameTextField = new JTextField(30);

  public PhpNewFileDialog(@NotNull Project project, @NotNull PsiDirectory directory) {
    super(project);
    myDirectory = directory;
    setTitle("New PHP File");
    init();
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout(4, 4));
    panel.add(new JLabel("File name:"), BorderLayout.WEST);
    panel.add(myNameTextField, BorderLayout.CENTER);
    return panel;
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    return myNameTextField;
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    String name = myNameTextField.getText().trim();
    // A trailing slash names a directory, so it is rejected like an empty name.
    if (name.isEmpty() || name.endsWith("/") || name.endsWith("\\")) {
      return new ValidationInfo("The file name is empty", myNameTextField);
    }
    return null;
  }

  @Override
  public @NotNull String getTemplateName() {
    return PhpFileTemplateUtil.INTERNAL_PHP_FILE_TEMPLATE_NAME;
  }

  /** The entered name, with the PHP extension added when it has none. */
  @Override
  public @NotNull String getFilePath() {
    String name = myNameTextField.getText().trim();
    // Only the last path segment decides whether an extension is present.
    String fileName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
    // "lib.v2/util" gives "lib.v2/util.php", while "config.inc" and ".env" stay as typed.
    return fileName.contains(".") ? name : name + ".php";
  }

  @Override
  public @NotNull PsiDirectory getBaseDirectory() {
    return myDirectory;
  }

  @Override
  public @NotNull Properties getProperties(@NotNull PsiDirectory templateFileParent) {
    return FileTemplateManager.getInstance(templateFileParent.getProject()).getDefaultProperties();
  }
}
