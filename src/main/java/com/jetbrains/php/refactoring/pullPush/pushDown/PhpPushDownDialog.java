/*
 * Shows the push-down dialog: a header label with the source class name and a table for choosing
 * the members to move. The constructor loads the class's member infos and must do so before
 * init(), because the panels read those fields. Selection dependencies are kept in sync by a
 * UsedByDependencyMemberInfoModel listening to the table. Validation rejects any magic method. On
 * confirmation, a PhpPushDownProcessor runs on the selected members.
 */
package com.jetbrains.php.refactoring.pullPush.pushDown;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.classMembers.MemberInfoChange;
import com.intellij.refactoring.classMembers.UsedByDependencyMemberInfoModel;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.refactoring.PhpMemberInfo;
import com.jetbrains.php.refactoring.PhpMemberInfoStorage;
import com.jetbrains.php.refactoring.pullPush.PhpPullPushBaseDialog;
import com.jetbrains.php.refactoring.ui.PhpMemberSelectionPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPushDownDialog extends PhpPullPushBaseDialog {
  protected final PhpClass myClass;

  /**
   * Key under which the dialog's size and position are remembered between openings.
   */
  private static final String DIMENSION_SERVICE_KEY = "#com.jetbrains.php.refactoring.pullPush.pushDown.PhpPushDownDialog#";

  public PhpPushDownDialog(@NotNull final Project project,
                           final PhpClass aClass,
                           @NotNull final PhpMemberInfoStorage memberInfos) {
    super(project, true);
    // Both fields are assigned before init(), which builds the panels that read them.
    myMemberInfos = memberInfos.getClassMemberInfos(aClass);
    myClass = aClass;
    setTitle(PhpPushDownHandler.getRefactoringNameText());
    init();
  }

  @Override
  protected String getHelpId() {
    return "refactoring.pushMembersDown";
  }

  protected void doAction() {
    // Only the members ticked in the table are passed on.
    final PhpPushDownProcessor processor = new PhpPushDownProcessor(getProject(), myClass, getSelectedMemberInfos());
    invokeRefactoring(processor);
  }

  protected JComponent createNorthPanel() {
    final GridBagConstraints gbConstraints = new GridBagConstraints();

    final JPanel panel = new JPanel(new GridBagLayout());
    gbConstraints.insets = new Insets(4, 0, 4, 8);
    gbConstraints.weighty = 1;
    gbConstraints.weightx = 1;
    gbConstraints.gridy = 0;
    gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gbConstraints.fill = GridBagConstraints.BOTH;
    gbConstraints.anchor = GridBagConstraints.WEST;
    // Despite the variable name, this holds the short class name, not the fully qualified one.
    final String fqn = myClass.getName();
    panel.add(new JLabel(RefactoringBundle.message("push.members.from.0.down.label", fqn)), gbConstraints);

    return panel;
  }

  @Override
  protected JComponent createCenterPanel() {
    final JPanel panel = new JPanel(new BorderLayout());

    final PhpMemberSelectionPanel memberSelectionPanel = new PhpMemberSelectionPanel(RefactoringBundle.message("members.to.be.pushed.down.panel.title"), myMemberInfos, null);
    panel.add(memberSelectionPanel, BorderLayout.CENTER);
    // The model links each member to the members that use it, so the table can show dependencies
    // between selected and unselected entries.
    myMemberInfoModel = new UsedByDependencyMemberInfoModel(myClass);
    // Feeding all infos through once computes the initial state for members that are already
    // ticked, such as the one preselected by the handler.
    myMemberInfoModel.memberInfoChanged(new MemberInfoChange<>(myMemberInfos));
    memberSelectionPanel.getTable().setMemberInfoModel(myMemberInfoModel);
    // Registering the model as a listener keeps that state current as the user changes the
    // selection.
    memberSelectionPanel.getTable().addMemberInfoChangeListener(myMemberInfoModel);

    return panel;
  }

  @Override
  @Nullable
  protected ValidationInfo doValidate() {
    final Collection<PhpMemberInfo> selectedMembers = getSelectedMemberInfos();

    // Returns the first magic method found, such as one named __construct; members without a name
    // are not checked.
    for (final PhpMemberInfo memberInfo : selectedMembers) {
      final PhpPsiElement member = (PhpPsiElement)memberInfo.getMember();
      final String name = member.getName();
      if(name != null && PhpLangUtil.isMagicMethod(name))
        return new ValidationInfo(PhpBundle.message("refactoring.push.down.validation.magic.method"));
    }

    // Inherited validation runs only when no magic method is selected.
    return super.doValidate();
  }


  protected String getDimensionServiceKey() {
    return DIMENSION_SERVICE_KEY;
  }
}
