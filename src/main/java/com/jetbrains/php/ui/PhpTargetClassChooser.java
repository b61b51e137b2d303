/*
 * Builds a panel with a checkbox above a PHP-language text field offering class and interface
 * completion, used to pick an optional target class by name. The text field is created before the
 * checkbox because the checkbox listener enables or disables it, and the panel is assembled last
 * from both. The checkbox starts selected only when a default name is given, and can be toggled
 * only when hasTargetClass is true. getTargetClassFqn, validate and findTargetClass all treat an
 * unchecked box as no target; validate accepts the name only when the project index resolves it to
 * exactly one class.
 */
package com.jetbrains.php.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.LanguageTextField;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.completion.PhpCompletionUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.awt.Component;
import java.util.Collection;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTargetClassChooser {
  private final JPanel myPanel;
  private final JBCheckBox myTargetClassCheckBox;
  private final LanguageTextField myTargetClassTextField;

  public PhpTargetClassChooser(Project project, String defaultClassFqn, boolean hasTargetClass, Disposable parent) {
    myTargetClassTextField = createTextField(project, defaultClassFqn, parent);
    myTargetClassCheckBox = createCheckBox(hasTargetClass, StringUtil.isNotEmpty(defaultClassFqn));
    myPanel = createPanel();
  }

  @NotNull
  public LanguageTextField createTextField(Project project, String defaultClassFqn, Disposable parent) {
    final LanguageTextField textField = new LanguageTextField(PhpLanguage.INSTANCE, project, defaultClassFqn);
    // The predicate accepts every class, so completion is not narrowed.
    PhpCompletionUtil.installClassInterfaceCompletion(textField, defaultClassFqn, parent, phpClass -> true);
    return textField;
  }

  @NotNull
  public JBCheckBox createCheckBox(boolean hasTargetClass, boolean defaultSelected) {
    final JBCheckBox checkBox = new JBCheckBox(PhpBundle.message("target.class"));
    // Registered before setSelected so a selection change made there also updates the field's
    // enabled state.
    checkBox.addChangeListener(e -> myTargetClassTextField.setEnabled(checkBox.isSelected()));
    checkBox.setSelected(defaultSelected);
    // Disabling keeps the selected state, so a disabled but checked box still yields a class name.
    checkBox.setEnabled(hasTargetClass);
    return checkBox;
  }

  @NotNull
  private JPanel createPanel() {
    final JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(myTargetClassCheckBox);
    myTargetClassCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);
    panel.add(myTargetClassTextField);
    myTargetClassTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
    return panel;
  }

  public JPanel getPanel() {
    return myPanel;
  }

  @Nullable
  public String getTargetClassFqn() {
    if (!myTargetClassCheckBox.isSelected()) return null;
    String className = myTargetClassTextField.getText().trim();
    // Surrounding spaces are dropped and an empty field gives null rather than a qualified name.
    return StringUtil.isEmpty(className) ? null : PhpLangUtil.toFQN(className);
  }

  @Nullable
  public ValidationInfo validate(Project project) {
    if (!myTargetClassCheckBox.isSelected()) return null;
    // Zero index matches report an invalid class name, two or more report the ambiguity message
    // with the name.
    String className = StringUtil.notNullize(getTargetClassFqn());
    PhpIndex phpIndex = PhpIndex.getInstance(project);
    Collection<PhpClass> classes = phpIndex.getAnyByFQN(className);
    if (classes.size() == 1) {
      return null;
    }
    else {
      return classes.size() == 0 ? new ValidationInfo(PhpBundle.message("invalid.class.name")) :
             new ValidationInfo(PhpBundle.message("refactoring.move.members.there.are.several.classes.with.specified.name", className));
    }
  }

  @Nullable
  public PhpClass findTargetClass(Project project) {
    if (!myTargetClassCheckBox.isSelected()) return null;
    PhpIndex phpIndex = PhpIndex.getInstance(project);
    // getOnlyItem gives null unless exactly one class matches, the same condition validate
    // accepts.
    return ContainerUtil.getOnlyItem(phpIndex.getAnyByFQN(StringUtil.notNullize(getTargetClassFqn())));
  }

  public JBCheckBox getTargetClassCheckBox() {
    return myTargetClassCheckBox;
  }

  public JComponent getTargetClassFocusable() {
    // Returns the editor's inner component, the one that should receive focus requests.
    return myTargetClassTextField.getFocusTarget();
  }
}
