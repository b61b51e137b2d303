package com.jetbrains.php.composer.execution.executable;

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerPathForm;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.composer.execution.ComposerExecutionProvider;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The path of the Composer executable: a bare name is looked up on PATH, anything else must be an existing file.
 */
public class ComposerExecutableForm implements ComposerExecutionProvider.Form {
  private final JPanel myPanel = new JPanel(new BorderLayout());
  private final TextFieldWithBrowseButton myPathField = new TextFieldWithBrowseButton();

  public ComposerExecutableForm(@NotNull Project project) {
    myPathField.addBrowseFolderListener(PhpBundle.message("framework.composer.path.dialog.path.to.composer"), null, project,
                                        FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor());
    // A plain JLabel would show the mnemonic marker literally, so it is removed.
    JLabel label = new JLabel(PhpBundle.message("composer.label.label").replace("&", ""));
    // Ties the label to the text field inside the browse component.
    label.setLabelFor(myPathField.getChildComponent());
    myPanel.add(label, BorderLayout.WEST);
    myPanel.add(myPathField, BorderLayout.CENTER);
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myPanel;
  }

  @Override
  public boolean isModified(@NotNull ComposerExecution execution) {
    // Any other execution kind counts as modified. The path is compared trimmed, since
    // getExecution stores it trimmed.
    return !(execution instanceof ExecutableComposerExecution) ||
           !((ExecutableComposerExecution)execution).getPath().equals(myPathField.getText().trim());
  }

  @Override
  public boolean reset(@NotNull ComposerExecution execution) {
    if (execution instanceof ExecutableComposerExecution) {
      myPathField.setText(((ExecutableComposerExecution)execution).getPath());
      return true;
    }
    // Another execution kind leaves the field empty, and false tells the caller this form does not
    // match it.
    myPathField.setText("");
    return false;
  }

  @Override
  public void apply() {
  }

  @Override
  public @NotNull ComposerExecution getExecution() {
    return new ExecutableComposerExecution(myPathField.getText().trim());
  }

  @Override
  public @Nullable ValidationInfo validate() {
    return ComposerPathForm.validateComposerExecutablePath(myPathField);
  }
}
