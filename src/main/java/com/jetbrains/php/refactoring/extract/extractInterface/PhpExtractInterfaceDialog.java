/*
 * Dialog for extracting an interface from a PHP class: the user names the interface, picks a
 * namespace and directory, chooses members in a dependency-aware table, decides how PHPDoc is
 * handled and may replace references to the class. init in the constructor builds the panels
 * through createCenterPanel, which also creates the member model read by getSelectedMemberInfos.
 * doValidate checks as the user edits; doAction repeats the name and namespace checks and hands a
 * PhpExtractInterfaceProcessor to invokeRefactoring.
 */
package com.jetbrains.php.refactoring.extract.extractInterface;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.refactoring.classMembers.MemberInfoChange;
import com.intellij.refactoring.classMembers.MemberInfoModel;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.NonFocusableCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.refactoring.PhpDependencyMemberInfoModel;
import com.jetbrains.php.refactoring.PhpFileCreationInfo;
import com.jetbrains.php.refactoring.PhpMemberInfo;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.refactoring.extract.extractInterface.PhpExtractInterfaceProcessor.PhpDocRefactoringType;
import com.jetbrains.php.refactoring.ui.PhpMemberSelectionPanel;
import com.jetbrains.php.refactoring.validation.PhpFilePathValidationException;
import com.jetbrains.php.roots.ui.PhpPsrNamespacePanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExtractInterfaceDialog extends RefactoringDialog {
  private static final String HELP_ID = "refactoring.extractInterface";
  /**
   * Key under which the dialog's size and position are remembered between openings.
   */
  private static final String DIMENSION_SERVICE_KEY = "#com.jetbrains.php.refactoring.extract.interface.PhpExtractInterfaceDialog#";

  private JTextField myInterfaceTextField;
  private NonFocusableCheckBox myReplaceClassReference;
  private final PhpPsrNamespacePanel myDirectoryChoosePanel;
  protected MemberInfoModel<PhpClassMember, PhpMemberInfo> myMemberInfoModel;
  private final PhpClass myClass;
  /**
   * All candidate members; the checked and enabled ones become the selection.
   */
  protected List<PhpMemberInfo> myMemberInfos;
  /**
   * Two of the three PHPDoc radio buttons; the copy button is local to createPhpDocPanel and is
   * chosen when neither of these is.
   */
  private JRadioButton myDoNothingButton;
  private JRadioButton myMoveButton;

  public PhpExtractInterfaceDialog(@NotNull Project project, @NotNull PhpClass clazz, List<PhpMemberInfo> memberInfos) {
    // init comes last because createCenterPanel reads myClass, myMemberInfos and
    // myDirectoryChoosePanel; the namespace panel starts at the class's own namespace and file,
    // and registering it with the dialog's disposable disposes it along with the dialog.
    super(project, false);
    myClass = clazz;
    myMemberInfos = memberInfos;
    myDirectoryChoosePanel = new PhpPsrNamespacePanel(myProject, myClass.getNamespaceName(), myClass.getContainingFile());
    Disposer.register(getDisposable(), myDirectoryChoosePanel);

    setTitle(PhpBundle.message("refactoring.extract.interface.title", myClass.getName()));
    init();
  }

  @NotNull
  private static String generateDefaultInterfaceName(@NotNull String className) {
    // The default is the class name unchanged, so in the class's own namespace it clashes with the
    // class and findValidationError rejects it until the name or namespace is edited.
    return className;
  }

  protected void doAction() {
    // Only the name and namespace checks are repeated here; a failure shows an error and leaves
    // the dialog open.
    final String namespaceName = myDirectoryChoosePanel.getNamespaceName();
    final ValidationInfo error = findValidationError();
    if (error != null) {
      showErrorMessage(error.message);
      return;
    }
    // Any PhpFilePathValidationException raised in this block is shown as an error and the
    // refactoring is not started.
    try {
      String interfaceName = myInterfaceTextField.getText();
      // A name Shape becomes Shape, a dot, and the PHP file type's default extension.
      String fileName = interfaceName + "." + PhpFileType.INSTANCE.getDefaultExtension();
      PhpFileCreationInfo newFileConfiguration = PhpFileCreationInfo.generateConfiguration(myProject, myDirectoryChoosePanel.getSelectedDirectory(), fileName);

      boolean replaceClassReferences = myReplaceClassReference.isSelected();
      final PhpDocRefactoringType docRefactoringType = getPhpDocRefactoringType();
      final PhpExtractInterfaceProcessor processor =
        new PhpExtractInterfaceProcessor(myProject, myClass, interfaceName, namespaceName, newFileConfiguration,
                                         getSelectedMemberInfos(), docRefactoringType, replaceClassReferences);
      // Replacing references changes code outside the class, so the results are shown for preview
      // before being applied.
      if (replaceClassReferences) {
        setPreviewResults(true);
      }
      invokeRefactoring(processor);
    }
    catch (PhpFilePathValidationException e) {
      showErrorMessage(e.getMessage());
    }
  }

  private PhpDocRefactoringType getPhpDocRefactoringType() {
    // The three buttons share a ButtonGroup with copy selected at start, so one is always selected
    // and COPY is the fallback.
    if (myDoNothingButton.isSelected()) {
      return PhpDocRefactoringType.DO_NOTHING;
    }
    else if (myMoveButton.isSelected()) {
      return PhpDocRefactoringType.MOVE;
    }
    else {
      return PhpDocRefactoringType.COPY;
    }
  }


  @Nullable
  protected ValidationInfo doValidate() {
    // The cheaper name and namespace checks come first; only then is the index queried.
    final ValidationInfo error = findValidationError();
    if (error != null) {
      return error;
    }

    String interfaceName = myInterfaceTextField.getText();
    String namespaceName = myDirectoryChoosePanel.getNamespaceName();
    // Namespace and name are joined with a backslash, so App\Model and Shape give App\Model\Shape
    // before conversion to a fully qualified name; an empty namespace gives \Shape.
    String newInterfaceFqn = PhpLangUtil.toFQN(namespaceName + "\\" + interfaceName);
    PhpIndex phpIndex = PhpIndex.getInstance(myProject);
    // Any indexed PhpClass with that name blocks the extraction; the message names the file of the
    // first match.
    Collection<PhpClass> classes = phpIndex.getAnyByFQN(newInterfaceFqn);
    if (!classes.isEmpty()) {
      String fileName = classes.iterator().next().getContainingFile().getName();
      String message = PhpBundle.message("validation.class.already.exists", fileName);
      return new ValidationInfo(message, myInterfaceTextField);
    }

    // Every selected member must be public, since interface members are public; the first
    // non-public one fails validation without pointing at a field.
    for (PhpMemberInfo info : getSelectedMemberInfos()) {
      PhpModifier modifier = info.getMember().getModifier();
      if (!modifier.isPublic()) {
        return new ValidationInfo(PhpBundle.message("refactoring.extract.interface.validation.members.modifier"));
      }
    }

    return super.doValidate();
  }

  private ValidationInfo findValidationError() {
    String interfaceName = myInterfaceTextField.getText();
    // An invalid name is reported on the name field before any qualified name is built from it.
    if (!PhpNameUtil.isValidClassName(interfaceName)) {
      return new ValidationInfo(PhpBundle.message("validation.class.not.valid.name", interfaceName), myInterfaceTextField);
    }
    String namespaceName = myDirectoryChoosePanel.getNamespaceName();
    String newInterfaceFqn = PhpLangUtil.toFQN(namespaceName + "\\" + interfaceName);
    // Extracting under the class's own fully qualified name would clash with the class itself.
    if (PhpLangUtil.equalsClassNames(myClass.getFQN(), newInterfaceFqn)) {
      String fileName = myClass.getContainingFile().getName();
      String message = PhpBundle.message("validation.class.already.exists", fileName);
      return new ValidationInfo(message, myInterfaceTextField);
    }
    // Null when the directory panel has no complaint, which lets both callers go on.
    return myDirectoryChoosePanel.getValidationInfo();
  }

  protected boolean postponeValidation() {
    return false;
  }


  private void showErrorMessage(@NotNull @NlsContexts.DialogMessage String s) {
    CommonRefactoringUtil.showErrorMessage(getTitle(), s, getHelpId(), myProject);
  }

  protected JComponent createCenterPanel() {
    final String className = myClass.getName();
    JPanel panel = new JPanel(new BorderLayout());
    JPanel interfacePanel = createInterfacePanel(className);
    panel.add(interfacePanel, BorderLayout.CENTER);

    JPanel south = new JPanel(new BorderLayout());
    final PhpMemberSelectionPanel memberSelectionPanel = new PhpMemberSelectionPanel(PhpBundle.message("refactoring.extract.interface.members.title"), myMemberInfos, null);
    // The model receives every member info once before the table uses it, then listens to the
    // table so its state follows later changes.
    myMemberInfoModel = new PhpDependencyMemberInfoModel(myClass);
    myMemberInfoModel.memberInfoChanged(new MemberInfoChange(myMemberInfos));
    memberSelectionPanel.getTable().setMemberInfoModel(myMemberInfoModel);
    memberSelectionPanel.getTable().addMemberInfoChangeListener(myMemberInfoModel);
    south.add(memberSelectionPanel, BorderLayout.WEST);

    JPanel phpDocPanel = createPhpDocPanel();
    south.add(phpDocPanel, BorderLayout.EAST);

    panel.add(south, BorderLayout.SOUTH);
    return panel;
  }

  @NotNull
  private JPanel createPhpDocPanel() {
    myDoNothingButton = new JRadioButton(PhpBundle.message("refactoring.extract.interface.phpdoc.do.nothing"));
    myMoveButton = new JRadioButton(PhpBundle.message("refactoring.extract.interface.phpdoc.move"));

    // Copy is created selected, so without user action PHPDoc is copied.
    JRadioButton copyButton = new JRadioButton(PhpBundle.message("refactoring.extract.interface.phpdoc.copy"), true);
    ButtonGroup phpDocButtonGroup = new ButtonGroup();
    phpDocButtonGroup.add(myDoNothingButton);
    phpDocButtonGroup.add(copyButton);
    phpDocButtonGroup.add(myMoveButton);
    JPanel panel = new JPanel(new VerticalFlowLayout(0, 0, 5, true, false));
    String title = PhpBundle.message("refactoring.extract.interface.phpdoc.title");
    Border titledBorder = IdeBorderFactory.createTitledBorder(title, false);
    Border emptyBorder = BorderFactory.createEmptyBorder(0, 5, 5, 5);
    Border border = BorderFactory.createCompoundBorder(titledBorder, emptyBorder);
    panel.setBorder(border);
    panel.add(myDoNothingButton);
    panel.add(copyButton);
    panel.add(myMoveButton);
    return panel;
  }

  @NotNull
  private JPanel createInterfacePanel(@NotNull @NlsSafe String className) {
    JPanel subPanel = new JPanel(new BorderLayout());
    JLabel interfaceLabel = new JBLabel(PhpBundle.message("refactoring.extract.interface.field"));
    final String interfaceName = generateDefaultInterfaceName(className);

    myInterfaceTextField = new JBTextField(interfaceName);
    // Linking the label lets its mnemonic move focus to the name field.
    interfaceLabel.setLabelFor(myInterfaceTextField);
    subPanel.add(interfaceLabel, BorderLayout.NORTH);
    subPanel.add(myInterfaceTextField, BorderLayout.CENTER);

    // Unchecked by default; when checked, doAction turns on result preview.
    myReplaceClassReference = new NonFocusableCheckBox(PhpBundle.message("refactoring.extract.replace.class.reference"));
    subPanel.add(myReplaceClassReference, BorderLayout.SOUTH);

    JPanel interfacePanel = new JPanel(new BorderLayout());
    interfacePanel.add(subPanel, BorderLayout.NORTH);
    interfacePanel.add(myDirectoryChoosePanel, BorderLayout.CENTER);
    return interfacePanel;
  }

  @Nullable
  @Override
  protected String getDimensionServiceKey() {
    return DIMENSION_SERVICE_KEY;
  }

  @Nullable
  protected String getHelpId() {
    return HELP_ID;
  }

  @Nullable
  public JComponent getPreferredFocusedComponent() {
    // Focus starts in the name field, which usually needs editing since the default copies the
    // class name.
    return myInterfaceTextField;
  }

  protected boolean hasPreviewButton() {
    // No separate preview button; preview is forced in doAction when references are replaced.
    return false;
  }


  @NotNull
  public List<PhpMemberInfo> getSelectedMemberInfos() {
    // Keeps members that are checked and that the dependency model still enables; it needs
    // myMemberInfoModel, so it works only after createCenterPanel has run, and returns an empty
    // list when nothing qualifies.
    final List<PhpMemberInfo> list = new ArrayList<>(myMemberInfos.size());

    for (PhpMemberInfo info : myMemberInfos) {
      if (info.isChecked() && myMemberInfoModel.isMemberEnabled(info)) {
        list.add(info);
      }
    }

    return list;
  }
}
