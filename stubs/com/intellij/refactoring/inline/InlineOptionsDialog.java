// Stand-in for the IDE platform's InlineOptionsDialog: asks whether to inline all references (and remove the declaration) or only the
// one at the caret, and whether to keep the declaration.
package com.intellij.refactoring.inline;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.ui.RefactoringDialog;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;

public abstract class InlineOptionsDialog extends RefactoringDialog {
  protected JRadioButton myRbInlineAll;
  protected @Nullable JRadioButton myKeepTheDeclaration;
  protected JRadioButton myRbInlineThisOnly;
  protected boolean myInvokedOnReference;
  protected final PsiElement myElement;

  protected InlineOptionsDialog(@NotNull Project project, boolean canBeParent, PsiElement element) {
    super(project, canBeParent);
    myElement = element;
  }

  protected abstract String getNameLabelText();

  protected abstract String getBorderTitle();

  protected abstract String getInlineThisText();

  protected abstract String getInlineAllText();

  protected String getKeepTheDeclarationText() {
    return null;
  }

  protected abstract boolean isInlineThis();

  protected boolean allowInlineAll() {
    return true;
  }

  protected boolean canInlineThisOnly() {
    return myInvokedOnReference;
  }

  protected @Nullable JPanel createSouthAdditionalPanel() {
    return null;
  }

  public boolean isInlineThisOnly() {
    return myRbInlineThisOnly != null && myRbInlineThisOnly.isSelected();
  }

  /** Whether the declaration goes after inlining: all references inlined and not kept. */
  protected boolean needDeleteDeclaration() {
    return !isInlineThisOnly() && !isKeepTheDeclaration();
  }

  public boolean isKeepTheDeclaration() {
    return myKeepTheDeclaration != null && myKeepTheDeclaration.isSelected();
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new GridLayout(0, 1));
    panel.add(new JLabel(getNameLabelText()));
    ButtonGroup group = new ButtonGroup();
    myRbInlineAll = new JRadioButton(getInlineAllText(), true);
    myRbInlineAll.setEnabled(allowInlineAll());
    group.add(myRbInlineAll);
    panel.add(myRbInlineAll);
    String keepText = getKeepTheDeclarationText();
    if (keepText != null) {
      myKeepTheDeclaration = new JRadioButton(keepText);
      myKeepTheDeclaration.setEnabled(allowInlineAll());
      group.add(myKeepTheDeclaration);
      panel.add(myKeepTheDeclaration);
    }
    myRbInlineThisOnly = new JRadioButton(getInlineThisText());
    myRbInlineThisOnly.setEnabled(canInlineThisOnly());
    group.add(myRbInlineThisOnly);
    panel.add(myRbInlineThisOnly);
    if (canInlineThisOnly() && isInlineThis() || !allowInlineAll()) myRbInlineThisOnly.setSelected(true);
    JPanel south = createSouthAdditionalPanel();
    if (south != null) panel.add(south);
    return panel;
  }
}
