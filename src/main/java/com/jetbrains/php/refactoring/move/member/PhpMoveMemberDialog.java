/*
 * Dialog in which the user ticks static members of the source class and names the destination
 * class. It keeps only the static member infos and shows them in a selection table driven by a
 * dependency model. A class chooser picks the target, and its filter admits interfaces only while
 * every selected member is a constant. Validation looks up classes and interfaces with the typed
 * name in PhpIndex and passes the checks to PhpMoveMemberConflicts. doAction repeats that check,
 * then runs PhpMoveMemberProcessor for the first class found.
 */
package com.jetbrains.php.refactoring.move.member;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.classMembers.DependencyMemberInfoModel;
import com.intellij.refactoring.classMembers.MemberInfoChange;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.Alarm;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.refactoring.PhpDependencyMemberInfoModel;
import com.jetbrains.php.refactoring.PhpMemberInfo;
import com.jetbrains.php.refactoring.PhpMemberInfoStorage;
import com.jetbrains.php.refactoring.move.MoveToClassChooser;
import com.jetbrains.php.refactoring.move.statistics.PhpMoveRefactoringUsageCollector;
import com.jetbrains.php.refactoring.ui.PhpMemberSelectionPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMoveMemberDialog extends RefactoringDialog {
  public static final String HELP_ID = "refactoring.moveStaticMember";
  /**
   * Fixed key under which the base dialog stores and restores its size and position.
   */
  private static final String DIMENSION_SERVICE_KEY_BASE = "#com.jetbrains.php.refactoring.move.member.PhpMoveMemberDialog#";

  private final MoveToClassChooser myMoveToClassChooser;

  /**
   * Static-only subset of the source class infos, fixed at construction; getSelectedMembers reads
   * it.
   */
  protected List<PhpMemberInfo> myMemberInfos;

  /**
   * Built in createCenterPanel during init(); getSelectedMembers dereferences it, so it must not
   * be called before the panels exist.
   */
  protected DependencyMemberInfoModel<PhpClassMember, PhpMemberInfo> myMemberInfoModel;
  @Nullable protected PhpMemberSelectionPanel memberSelectionPanel;
  protected PhpClass myFromClass;
  private final Alarm myAlarm = new Alarm();

  public PhpMoveMemberDialog(@NotNull final Project project,
                             @NotNull PhpClass fromClazz,
                             @NotNull PhpMemberInfoStorage storage) {
    super(project, true);
    // Cancels pending alarm requests when the dialog is disposed.
    Disposer.register(getDisposable(), new Disposable() {
      public void dispose() {
        myAlarm.cancelAllRequests();
      }
    });
    myFromClass = fromClazz;
    List<PhpMemberInfo> infoList = storage.getClassMemberInfos(fromClazz);
    myMemberInfos = new ArrayList<>();
    for (PhpMemberInfo it : infoList) {
      PhpClassMember element = it.getMember();
      // Non-static members from the storage are dropped here, so they never appear in the table.
      if (element.getModifier().isStatic()) {
        myMemberInfos.add(it);
      }
    }
    // The filter runs for each candidate class and reads the current selection. For example, two
    // selected constants allow interfaces, and adding a static method excludes them.
    myMoveToClassChooser = new MoveToClassChooser(getProject(), getDisposable(),
                                                  aClass -> !aClass.isInterface() || constantsOnly(getSelectedMembers()),
                                                  PhpBundle.message("refactoring.move.method.label.text.field"));
    setTitle(PhpBundle.message("refactoring.move.member.title"));
    Disposer.register(getDisposable(), myAlarm);
    // init() builds the panels and the member model, so it has to run after myMemberInfos and the
    // chooser are set.
    init();
  }

  /**
   * Also true for an empty collection, since allMatch on an empty stream is true.
   */
  public static boolean constantsOnly(@NotNull Collection<? extends PhpClassMember> members) {
    return members.stream().allMatch(e -> e instanceof Field && ((Field)e).isConstant());
  }

  @Override
  public String getDimensionServiceKey() {
    return DIMENSION_SERVICE_KEY_BASE;
  }

  @Override
  public String getHelpId() {
    return HELP_ID;
  }

  @Override
  @Nullable
  protected ValidationInfo doValidate() {
    return getInfo(getProject(), myMoveToClassChooser.getClassText());
  }

  @Nullable
  private ValidationInfo getInfo(@NotNull Project project, @NotNull String destClass) {
    Collection<PhpClass> classes = getClasses(project, destClass);
    String message = validateAllInfo(classes, true);
    // A conflict message takes precedence; otherwise the base dialog's validation decides.
    if (message != null) {
      return new ValidationInfo(message);
    }
    return super.doValidate();
  }

  @Nullable
  @NlsContexts.DialogMessage
  protected String validateAllInfo(@NotNull Collection<PhpClass> classes, boolean inTimeValidation) {
    // inTimeValidation is true for live validation and false when called from doAction.
    return PhpMoveMemberConflicts.getValidationResult(classes, myMoveToClassChooser.getClassText(), myFromClass, getSelectedMembers(),
                                                      inTimeValidation);
  }

  @Nullable
  @NlsContexts.DialogMessage
  public static String validateClassNames(@NotNull PhpClass fromClass,
                                          @NotNull String destClassText,
                                          @NotNull Collection<? extends PhpClass> classes) {
    // More than one match is ambiguous. No match with non-empty text is an error, while empty text
    // gives null so a blank field is not flagged here. A single match equal to the source class by
    // name comparison is rejected.
    if (classes.size() > 1) {
      return PhpBundle.message("refactoring.move.members.there.are.several.classes.with.specified.name", destClassText);
    }
    else if (classes.size() == 0) {
      if (destClassText.length() != 0) {
        return PhpBundle.message("refactoring.move.members.cannot.find.target.class", destClassText);
      }
      return null;
    }
    if (PhpLangUtil.equalsClassNames(classes.iterator().next().getFQN(), fromClass.getFQN())) {
      return RefactoringBundle.message("source.and.destination.classes.should.be.different");
    }
    return null;
  }

  @Override
  protected void doAction() {
    Collection<PhpClass> classesForFQN = getClasses(getProject(), myMoveToClassChooser.getClassText());
    // Runs the same checks again with inTimeValidation false before anything changes.
    String message = validateAllInfo(classesForFQN, false);
    if (message != null) {
      CommonRefactoringUtil.showErrorMessage(PhpMoveMemberDelegate.getRefactoringName(), message, HELP_ID, myProject);
      return;
    }

    // Empty text is rejected explicitly here because validateClassNames returns null for it.
    if (myMoveToClassChooser.getClassText().isEmpty()) {
      CommonRefactoringUtil.showErrorMessage(PhpMoveMemberDelegate.getRefactoringName(),
                                             PhpBundle
                                               .message("refactoring.move.members.is.not.a.valid.class.name", ""),
                                             HELP_ID, myProject);
      return;
    }

    // Takes the first match, and getClasses lists classes before interfaces.
    final PhpClass targetClass = classesForFQN.iterator().next();
    assert targetClass != null;
    // The processor moves exactly the members that are ticked and enabled at this moment.
    BaseRefactoringProcessor processor = new PhpMoveMemberProcessor(getProject(), myFromClass, targetClass, getSelectedMembers());
    invokeRefactoring(processor);
  }

  @Override
  public void doCancelAction() {
    // Records the cancellation for the same feature id used when the move started.
    PhpMoveRefactoringUsageCollector.triggerMoveRefactoringCancelled(myProject, PhpMoveMemberDelegate.MOVE_STATIC_MEMBERS_ID);
    super.doCancelAction();
  }

  @NotNull
  public Collection<PhpClassMember> getSelectedMembers() {
    List<PhpClassMember> list = new ArrayList<>(myMemberInfos.size());
    for (PhpMemberInfo info : myMemberInfos) {
      // A member counts only if it is ticked and enabled in the model. For example, a ticked
      // member that the dependency model disables is left out.
      if (info.isChecked() && myMemberInfoModel.isMemberEnabled(info)) {
        list.add(info.getMember());
      }
    }
    return list;
  }

  @NotNull
  protected DependencyMemberInfoModel<PhpClassMember, PhpMemberInfo> createMemberInfoModel() {
    return new PhpDependencyMemberInfoModel(myFromClass);
  }

  @Override
  @Nullable
  protected JComponent createNorthPanel() {
    return myMoveToClassChooser.createPanel();
  }

  @Override
  @Nullable
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    // Passes null for the abstract column title.
    memberSelectionPanel = new PhpMemberSelectionPanel(getMembersBorderTitle(), myMemberInfos, /*abstractColumnTitle*/null);
    myMemberInfoModel = createMemberInfoModel();
    // Sends one change for all infos so the model computes its state before the table is wired to
    // it.
    myMemberInfoModel.memberInfoChanged(new MemberInfoChange<>(myMemberInfos));
    memberSelectionPanel.getTable().setMemberInfoModel(myMemberInfoModel);
    // Keeps the model in step with each later toggle in the table.
    memberSelectionPanel.getTable().addMemberInfoChangeListener(myMemberInfoModel);
    panel.add(memberSelectionPanel, BorderLayout.CENTER);
    return panel;
  }

  @NotNull
  private static Collection<PhpClass> getClasses(@NotNull Project project, @NotNull String text) {
    PhpIndex instance = PhpIndex.getInstance(project);
    List<PhpClass> classesByFQN = new ArrayList<>();
    // Classes and interfaces matching the same text are joined, so the result can hold zero, one
    // or several entries.
    classesByFQN.addAll(instance.getClassesByFQN(text));
    classesByFQN.addAll(instance.getInterfacesByFQN(text));
    return classesByFQN;
  }

  @Override
  @Nullable
  public JComponent getPreferredFocusedComponent() {
    return myMoveToClassChooser.getPreferredFocusedComponent();
  }

  protected boolean postponeValidation() {
          // Returning false asks the base dialog not to postpone validation.
          return false;
        }

  @NlsContexts.Separator
  protected String getMembersBorderTitle() {
    return PhpBundle.message("refactoring.move.members.to.be.moved");
  }
}
