package com.jetbrains.php.roots.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.ui.components.JBLabel;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.refactoring.PhpNameUtil;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import java.awt.BorderLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The namespace of a class to create or move, and the directory its file goes to; the directory
 * choice follows the namespace through the PSR source folders.
 */
public class PhpPsrNamespacePanel extends JPanel implements Disposable {
  private final JTextField myNamespaceField;
  protected PhpPsrDirectoryComboBox myDirectoryField;

  /**
   * Runs createDirectoryPanel from the constructor, so an override runs before the subclass's own
   * fields are set.
   */
  public PhpPsrNamespacePanel(@NotNull Project project, @NotNull String namespace, @NotNull PsiFileSystemItem fileOrDir) {
    super(new BorderLayout());
    myNamespaceField = new JTextField(PhpLangUtil.toPresentableFQN(namespace));
    JPanel namespacePanel = new JPanel(new BorderLayout());
    JLabel label = new JBLabel(getNamespaceLabelText());
    label.setLabelFor(myNamespaceField);
    namespacePanel.add(label, BorderLayout.NORTH);
    namespacePanel.add(myNamespaceField, BorderLayout.CENTER);
    add(namespacePanel, BorderLayout.NORTH);
    // Comes after myNamespaceField is set, because createDirectoryPanel reads getNamespaceName for
    // the first directory choice.
    add(createDirectoryPanel(project, fileOrDir), BorderLayout.CENTER);
    myNamespaceField.getDocument().addDocumentListener(new DocumentListener() {
      private void update() {
        // myDirectoryField stays null when an override of createDirectoryPanel does not set it, so
        // every use checks for null.
        if (myDirectoryField != null) myDirectoryField.updateDirectories(getNamespaceName());
      }

      @Override public void insertUpdate(DocumentEvent e) { update(); }
      @Override public void removeUpdate(DocumentEvent e) { update(); }
      @Override public void changedUpdate(DocumentEvent e) { update(); }
    });
  }

  /**
   * The directory choice, starting from the directory of the file (or the directory itself).
   */
  protected @NotNull JComponent createDirectoryPanel(@NotNull Project project, @NotNull PsiFileSystemItem fileOrDir) {
    // Anything that is not a PsiDirectory is cast to PsiFile, and a file without a containing
    // directory gives null, which init gets as a null start.
    PsiDirectory directory = fileOrDir instanceof PsiDirectory ? (PsiDirectory)fileOrDir : ((PsiFile)fileOrDir).getContainingDirectory();
    myDirectoryField = new PhpPsrDirectoryComboBox(project);
    myDirectoryField.init(directory == null ? null : directory.getVirtualFile(), getNamespaceName());
    JPanel panel = new JPanel(new BorderLayout());
    JLabel label = new JBLabel(PhpBundle.message("refactoring.common.ui.target.directory.label"));
    label.setLabelFor(myDirectoryField);
    panel.add(label, BorderLayout.NORTH);
    panel.add(myDirectoryField, BorderLayout.CENTER);
    return panel;
  }

  public @NotNull String getNamespaceLabelText() {
    return PhpBundle.message("refactoring.move.class.namespace.label");
  }

  /**
   * The namespace as typed, without blanks and leading or trailing backslashes.
   */
  public @NotNull String getNamespaceName() {
    // One backslash at each end is dropped after trimming blanks, e.g. " \App\Models\ " gives
    // "App\Models".
    return StringUtil.trimEnd(StringUtil.trimStart(myNamespaceField.getText().trim(), "\\"), "\\");
  }

  /** The field the namespace is typed in. */
  public @NotNull JTextField getNamespaceField() {
    return myNamespaceField;
  }

  public @NotNull String getSelectedDirectory() {
    // Without a directory combo box this is "", which getValidationInfo reports as a missing
    // directory.
    return myDirectoryField == null ? "" : myDirectoryField.getSelectedPath();
  }

  /**
   * A message when the namespace is not a valid name or no directory is given; null when both are.
   */
  public @Nullable ValidationInfo getValidationInfo() {
    String namespace = getNamespaceName();
    // An empty namespace is accepted; only a non-empty one is checked as a name.
    if (!namespace.isEmpty() && !PhpNameUtil.isValidNamespaceFullName(namespace)) {
      return new ValidationInfo(PhpBundle.message("refactoring.common.validation.namespace.name", namespace), myNamespaceField);
    }
    if (getSelectedDirectory().isEmpty()) {
      // The message gets "" as its argument, since no path was chosen.
      return new ValidationInfo(PhpBundle.message("refactoring.common.validation.target.directory.is.not.valid", ""), myDirectoryField);
    }
    return null;
  }

  public @NotNull JComponent getPreferredFocusedComponent() {
    return myNamespaceField;
  }

  @Override
  public void dispose() {
  }
}
