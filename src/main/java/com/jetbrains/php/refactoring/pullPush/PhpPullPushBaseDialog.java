package com.jetbrains.php.refactoring.pullPush;

import com.intellij.openapi.project.Project;
import com.intellij.refactoring.classMembers.DependencyMemberInfoModel;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.refactoring.PhpMemberInfo;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The member table of pull up and push down; the selected members are those checked (or, for a
 * member the model disables, those it keeps checked).
 */
public abstract class PhpPullPushBaseDialog extends RefactoringDialog {
  protected List<PhpMemberInfo> myMemberInfos = new ArrayList<>();
  protected DependencyMemberInfoModel<PhpClassMember, PhpMemberInfo> myMemberInfoModel;

  protected PhpPullPushBaseDialog(@NotNull Project project, boolean canBeParent) {
    super(project, canBeParent);
  }

  @NotNull
  public List<PhpMemberInfo> getSelectedMemberInfos() {
    List<PhpMemberInfo> result = new ArrayList<>();
    for (PhpMemberInfo info : myMemberInfos) {
      // Without a model every member counts as enabled, and its checkbox decides.
      boolean enabled = myMemberInfoModel == null || myMemberInfoModel.isMemberEnabled(info);
      // For a disabled member the model's checked-when-disabled state counts, not the checkbox.
      if (enabled ? info.isChecked() : myMemberInfoModel.isCheckedWhenDisabled(info)) result.add(info);
    }
    return result;
  }

  /**
   * Picks the target class shown first.
   */
  protected void configureClassComboSelection() {
  }

  @Nullable
  protected DependencyMemberInfoModel<PhpClassMember, PhpMemberInfo> createMemberInfoModel() {
    return null;
  }

  @Nls
  protected String getMembersBorderTitle() {
    return "";
  }

  /**
   * A member named on the command line as "member=true|false" is checked or unchecked.
   */
  @Override
  protected boolean applyCommandLineAnswer(@NotNull String answer) {
    int eq = answer.indexOf('=');
    // Needs a non-empty name and a value of "true" or "false", as in "getName=false".
    if (eq <= 0 || !(answer.endsWith("=true") || answer.endsWith("=false"))) return false;
    String name = answer.substring(0, eq);
    for (PhpMemberInfo info : myMemberInfos) {
      // A member matches by its name or its display name, and only the first match is changed.
      if (name.equals(info.getMember().getName()) || name.equals(info.getDisplayName())) {
        info.setChecked(Boolean.parseBoolean(answer.substring(eq + 1)));
        if (myMemberInfoModel != null) {
          // The model is told about the change so that it can update the members that depend on
          // this one.
          myMemberInfoModel.memberInfoChanged(new com.intellij.refactoring.classMembers.MemberInfoChange<>(List.of(info)));
        }
        return true;
      }
    }
    return false;
  }
}
