/*
 * Builds a small Swing panel where a destination PHP class name is typed, with class and interface
 * completion in the text field. A caller creates the chooser, places the panel from createPanel in
 * its dialog, and later reads the raw typed text through getClassText. Resolving that text to an
 * actual class is left to the caller.
 */
package com.jetbrains.php.refactoring.move;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.IdeActions;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.completion.PhpCompletionUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.ui.PhpUiUtil;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class MoveToClassChooser {
  private final EditorTextField destClassTextField;
  private final JBLabel myDestClassHintLabel;
  private final JLabel myTextFieldLabel;

  public MoveToClassChooser(Project project, Disposable disposable, Condition<? super PhpClass> condition, @Nls String labelString) {
    // Starts empty; its suggestions come only from the completion installed at the end of the
    // constructor.
    destClassTextField = new EditorTextField("", project, FileTypes.PLAIN_TEXT);
    myTextFieldLabel = new JLabel(labelString);
    myDestClassHintLabel = new JBLabel(PhpBundle.message("0.completion.shortcut", "class reference", PhpUiUtil.getShortcutTextByActionName(IdeActions.ACTION_CODE_COMPLETION)));
    UIUtil.applyStyle(UIUtil.ComponentStyle.MINI, myDestClassHintLabel);
    // Completion offers the classes and interfaces accepted by condition, and is registered
    // against disposable so its lifetime follows that owner.
    PhpCompletionUtil.installClassInterfaceCompletion(destClassTextField, null, disposable, condition);
  }

  public JPanel createPanel() {
    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(myTextFieldLabel, BorderLayout.NORTH);
    panel.add(destClassTextField, BorderLayout.CENTER);
    // Links the label to the field so the label's mnemonic moves focus into the text field.
    myTextFieldLabel.setLabelFor(destClassTextField);
    panel.add(myDestClassHintLabel, BorderLayout.SOUTH);
    return panel;
  }

  @NotNull
  public String getClassText() {
    return destClassTextField.getText();
  }

  @NotNull
  public JComponent getPreferredFocusedComponent() {
    return destClassTextField;
  }
}
