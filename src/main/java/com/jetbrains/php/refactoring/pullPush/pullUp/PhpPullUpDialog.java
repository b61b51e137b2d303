/*
 * Dialog for the pull-up refactoring. The user picks a target from the given superclasses and
 * interfaces in a combo box and ticks members of the source class in a selection table. When the
 * target is an interface, a checkbox asks for method implementations to be added. The constructor
 * sorts the candidates and loads member infos before init() builds the panels. Choosing another
 * target re-points the dependency model and refreshes the table. doValidate checks the selection
 * against the chosen target, and doAction passes the target, the checkbox choice and the selected
 * infos to PhpPullUpProcessor.
 */
package com.jetbrains.php.refactoring.pullPush.pullUp;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.classMembers.DependencyMemberInfoModel;
import com.intellij.refactoring.classMembers.MemberInfoChange;
import com.intellij.ui.components.JBCheckBox;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.refactoring.PhpDependencyMemberInfoModel;
import com.jetbrains.php.refactoring.PhpMemberInfo;
import com.jetbrains.php.refactoring.PhpMemberInfoStorage;
import com.jetbrains.php.refactoring.pullPush.PhpPullPushBaseDialog;
import com.jetbrains.php.refactoring.ui.PhpMemberSelectionPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPullUpDialog extends PhpPullPushBaseDialog {
  private static final String DIMENSION_SERVICE_KEY_BASE = "#com.jetbrains.php.refactoring.pullPush.pullUp.PhpPullUpDialog#";
  private JComboBox myClassCombo;
  private JBCheckBox myAddMethodsImplementation;
  private final @NotNull Collection<PhpClass> mySuperClasses;
  private final PhpMemberInfoStorage myStorage;
  protected @Nullable PhpMemberSelectionPanel myMemberSelectionPanel;
  protected PhpClass myClass;
  private final String myDimensionServiceKey;
  private final boolean myContainSuperInterfaces;

  public PhpPullUpDialog(@NotNull Project project, PhpClass myClass, @NotNull Collection<PhpClass> superClasses, PhpMemberInfoStorage storage) {
    super(project, true);
    this.myClass = myClass;
    this.myStorage = storage;
    // Orders targets by fully qualified name with case-sensitive string comparison, so the combo
    // lists them in that order. Two candidates with equal FQNs count as one entry.
    mySuperClasses = new TreeSet<>((o1, o2) -> {
      String name1 = o1.getFQN();
      String name2 = o2.getFQN();
      return name1.compareTo(name2);
    });
    mySuperClasses.addAll(superClasses);
    // This same list is set into the table again whenever the target changes.
    myMemberInfos = myStorage.getClassMemberInfos(myClass);
    myContainSuperInterfaces = containInterfaces(superClasses);
    // The saved dialog size is kept separately for the two layouts: the suffix is "0" when any
    // candidate is an interface, so the checkbox shows, and "1" otherwise.
    myDimensionServiceKey = DIMENSION_SERVICE_KEY_BASE + (myContainSuperInterfaces ? "0" : "1");
    setTitle(RefactoringBundle.message("pull.members.up.title"));
    init();
  }

  private static boolean containInterfaces(@NotNull Collection<PhpClass> superClasses) {
    for (PhpClass superClass : superClasses) {
      if (superClass.isInterface()) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void doAction() {
    final PhpClass superClass = getSuperClass();
    invokeRefactoring(new PhpPullUpProcessor(getProject(), myClass, superClass, addMethodImplementation(superClass), getSelectedMemberInfos()));
  }

  private boolean addMethodImplementation(@NotNull PhpClass targetClass) {
    // The checkbox only counts for interface targets; with a class target, a ticked box is
    // ignored.
    return targetClass.isInterface() && myAddMethodsImplementation.isSelected();
  }

  @Override
  protected void configureClassComboSelection() {
    // Preselects the first non-interface target in FQN order; if every candidate is an interface,
    // the combo keeps its default first item.
    for (PhpClass superClass : mySuperClasses) {
      if (!superClass.isInterface()) {
        myClassCombo.setSelectedItem(superClass);
        return;
      }
    }
  }

  @Override
  protected JComponent createNorthPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    final GridBagConstraints gbConstraints = new GridBagConstraints();

    gbConstraints.insets = new Insets(4, 8, 4, 8);
    gbConstraints.weighty = 1;
    gbConstraints.weightx = 1;
    gbConstraints.gridy = 0;
    gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gbConstraints.fill = GridBagConstraints.BOTH;
    gbConstraints.anchor = GridBagConstraints.WEST;

    final JLabel classComboLabel = new JLabel();
    panel.add(classComboLabel, gbConstraints);
    myClassCombo = new JComboBox<>(mySuperClasses.toArray());
    // Must run after the combo exists and before the checkbox below reads getSuperClass.
    configureClassComboSelection();
    myClassCombo.setRenderer(new PhpClassCellRenderer());
    String qualifiedName = myClass.getFQN();
    classComboLabel.setText(RefactoringBundle.message("pull.up.members.to", qualifiedName));
    classComboLabel.setLabelFor(myClassCombo);
    // The listener is added after the first selection is made, so it does not fire before the
    // checkbox created below exists.
    myClassCombo.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(@NotNull ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          // The member panel may not exist yet; the guard then skips re-pointing the model and
          // refreshing the table.
          if (myMemberSelectionPanel != null) {
            ((PhpDependencyMemberInfoModel)myMemberInfoModel).setSuperClass(getSuperClass());
            myMemberSelectionPanel.getTable().setMemberInfos(myMemberInfos);
            myMemberSelectionPanel.getTable().fireExternalDataChange();
          }
          // The checkbox follows the target: it is enabled for an interface and disabled for a
          // class.
          myAddMethodsImplementation.setEnabled(getSuperClass().isInterface());
        }
      }
    });
    gbConstraints.gridy++;
    panel.add(myClassCombo, gbConstraints);

    JPanel northPanel = new JPanel(new VerticalFlowLayout(1, 2, 1, true, true));
    myAddMethodsImplementation = new JBCheckBox(PhpBundle.message("refactoring.pull.up.implement.method"), true);
    // Enabled only when the preselected target is an interface, shown only when some candidate is
    // an interface, and ticked by default.
    myAddMethodsImplementation.setEnabled(getSuperClass().isInterface());
    myAddMethodsImplementation.setVisible(myContainSuperInterfaces);
    northPanel.add(panel);
    northPanel.add(myAddMethodsImplementation);
    return northPanel;
  }

  @Override
  protected @NotNull DependencyMemberInfoModel<PhpClassMember, PhpMemberInfo> createMemberInfoModel() {
    return new PhpDependencyMemberInfoModel(myClass);
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    myMemberSelectionPanel = new PhpMemberSelectionPanel(getMembersBorderTitle(), myMemberInfos, null);
    myMemberInfoModel = createMemberInfoModel();
    // Tells the model about every member info once, before the table is wired to it and starts
    // sending its own changes.
    myMemberInfoModel.memberInfoChanged(new MemberInfoChange<>(myMemberInfos));
    myMemberSelectionPanel.getTable().setMemberInfoModel(myMemberInfoModel);
    myMemberSelectionPanel.getTable().addMemberInfoChangeListener(myMemberInfoModel);

    panel.add(myMemberSelectionPanel, BorderLayout.CENTER);

    return panel;
  }

  public @NotNull PhpClass getSuperClass() {
    // The cast assumes the combo holds only PhpClass items.
    return (PhpClass)myClassCombo.getSelectedItem();
  }

  @Override
  protected ValidationInfo doValidate() {
    PhpClass superClass = getSuperClass();
    boolean isTargetInterface = superClass.isInterface();
    Collection<PhpMemberInfo> infos = getSelectedMemberInfos();


    // Returns on the first offending member, so only one message shows at a time. For each member
    // the checks run in order: a non-constant field into an interface, then the access level, then
    // an abstract member into a concrete target.
    for (PhpMemberInfo info : infos) {
      PhpClassMember member = info.getMember();
      if (isTargetInterface && member instanceof Field && !((Field)member).isConstant()) {
        return new ValidationInfo(PhpBundle.message("refactoring.pull.up.validation.field.into.interface"));
      }

      final PhpModifier modifier = member.getModifier();
      final PhpModifier.Access access = modifier.getAccess();
      // Private members are always rejected, and protected ones are also rejected when the target
      // is an interface. The message gives the capitalized current access and the access needed,
      // e.g. "public" for an interface target and "protected" otherwise.
      if (access.isPrivate() || (isTargetInterface && access.isProtected())) {
        return new ValidationInfo(
          PhpBundle.message(
            "refactoring.pull.up.private.access",
            StringUtil.capitalize(access.toString()), isTargetInterface ? "public" : "protected"));
      }
      // An abstract member cannot go into a non-abstract target; the message names the target
      // class.
      if (!superClass.isAbstract() && modifier.isAbstract()) {
        return new ValidationInfo(PhpBundle.message("refactoring.pull.up.abstract.method", superClass.getName()));
      }
    }

    // The base validation runs only after every selected member passes the checks above.
    return super.doValidate();
  }

  @Override
  protected @Nls String getMembersBorderTitle() {
    return RefactoringBundle.message("members.to.be.pulled.up");
  }

  @Override
  protected String getDimensionServiceKey() {
    return myDimensionServiceKey;
  }

  @Override
  protected @Nullable String getHelpId() {
    return "refactoring.pullMembersUp";
  }
}
