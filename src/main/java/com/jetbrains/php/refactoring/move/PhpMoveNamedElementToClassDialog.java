/*
 * Dialog that asks for a destination PHP class for a move. Its center panel hosts a
 * MoveToClassChooser. Validation resolves the typed name through the PHP index and accepts it only
 * when exactly one class matches. On OK, the dialog first ensures that class is writable.
 */
package com.jetbrains.php.refactoring.move;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Collection;
import java.util.Collections;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpMoveNamedElementToClassDialog extends DialogWrapper {
  protected MoveToClassChooser myChooser;
  private final Project myProject;
  @Nls
  protected final String myLabelText;
  private final Condition<PhpClass> myClassCondition;

  protected PhpMoveNamedElementToClassDialog(@NotNull Project project,
                                             @NlsContexts.DialogTitle String title,
                                             @Nls String labelText,
                                             Condition<PhpClass> condition) {
    super(project);
    myProject = project;
    myLabelText = labelText;
    myClassCondition = condition;
    // init must run after the fields above are set, because it builds the center panel, which
    // reads myProject, myClassCondition and myLabelText and creates myChooser.
    init();
    setTitle(title);
  }

  @Override
  public JRootPane getRootPane() {
    return super.getRootPane();
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    final JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    myChooser = new MoveToClassChooser(myProject, getDisposable(), myClassCondition, myLabelText);
    panel.add(myChooser.createPanel());
    return panel;
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    return myChooser.getPreferredFocusedComponent();
  }

  @Nullable
  public PhpClass getTargetClass() {
    // Null unless the name resolves to exactly one class; for example, zero matches or two matches
    // both give null.
    return ContainerUtil.getOnlyItem(getTargetClasses());
  }

  @NotNull
  private Collection<PhpClass> getTargetClasses() {
    // Looked up again on every call from the current text, so the result always follows what is
    // typed in the field.
    return PhpIndex.getInstance(myProject).getAnyByFQN(PhpLangUtil.toFQN(myChooser.getClassText()));
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    final Collection<PhpClass> targetClasses = getTargetClasses();
    final String className = myChooser.getClassText();
    // An unresolvable name is reported against the text field; an ambiguous one, such as a name
    // matching classes in two files, is reported without a component.
    if (targetClasses.size() == 0) {
      return new ValidationInfo(PhpBundle.message("refactoring.move.constant.unable.to.resolve", className), getPreferredFocusedComponent());
    }
    if (targetClasses.size() != 1) {
      return new ValidationInfo(PhpBundle.message("refactoring.move.members.there.are.several.classes.with.specified.name", className));
    }

    return super.doValidate();
  }

  @Override
  protected void doOKAction() {
    final PhpClass targetClass = getTargetClass();
    if (targetClass != null) {
      // When the target stays read-only, returning here leaves the dialog open instead of closing
      // it through the base OK action.
      if (!CommonRefactoringUtil.checkReadOnlyStatusRecursively(targetClass.getProject(), Collections.singleton(targetClass), true)) {
        return;
      }
    }

    super.doOKAction();
  }
}
