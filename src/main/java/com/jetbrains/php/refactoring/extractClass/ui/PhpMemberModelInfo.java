/*
 * Marks a checked member in the extract-class dialog as an error when a conflict cause lies inside
 * it, and shows that conflict's first message as its tooltip. Each call rebuilds a conflicts
 * object from three inputs: the dialog's currently selected members, the source class, and the
 * state of the generate-accessors checkbox. It then runs the check for non-moved members used
 * inside moved members. Unchecked members, and members that hold no cause, fall back to OK or to
 * the delegate's tooltip.
 */
package com.jetbrains.php.refactoring.extractClass.ui;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.classMembers.DelegatingMemberInfoModel;
import com.intellij.refactoring.classMembers.MemberInfoModel;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.refactoring.PhpMemberInfo;
import com.jetbrains.php.refactoring.extractClass.PhpExtractMembersToClassConflicts;
import com.jetbrains.php.refactoring.extractClass.PhpExtractMembersToClassDialog;

import org.jetbrains.annotations.NotNull;

public class PhpMemberModelInfo extends DelegatingMemberInfoModel<PhpClassMember, PhpMemberInfo> {
    PhpClass myFromClass;
    PhpExtractMembersToClassDialog myDialog;
    public PhpMemberModelInfo(MemberInfoModel<PhpClassMember, PhpMemberInfo> infoModel, PhpClass fromClass, PhpExtractMembersToClassDialog dialog) {
      super(infoModel);
      myDialog = dialog;
      myFromClass = fromClass;
    }

    /**
     * Conflicts are recomputed on every call, so the result follows the dialog's current
     * selection. A member is an error when the upward parent search from some conflict cause stops
     * at that exact member.
     */
    @Override public int checkForProblems(@NotNull PhpMemberInfo memberInfo) {
      PhpExtractMembersToClassConflicts conflicts = new PhpExtractMembersToClassConflicts(
        ContainerUtil.map(myDialog.getSelectedMemberInfos(), info -> info.getMember()), myFromClass, myDialog.getMyGenerateAccessors().isSelected());
      conflicts.checkNonMovedMembersInsideMovedMembers();
      if (memberInfo.isChecked()) {
        for (PsiElement cause : conflicts.getConflicts().keySet()) {
          if (PhpPsiUtil.getParentByCondition(cause, element -> (element == memberInfo.getMember())) == memberInfo.getMember())
            return ERROR;
        }
      }
      return OK;
    }

    @Override public String getTooltipText(PhpMemberInfo memberInfo) {
      PhpExtractMembersToClassConflicts conflicts = new PhpExtractMembersToClassConflicts(
        ContainerUtil.map(myDialog.getSelectedMemberInfos(), info -> info.getMember()), myFromClass, myDialog.getMyGenerateAccessors().isSelected());
      conflicts.checkNonMovedMembersInsideMovedMembers();
      if (memberInfo.isChecked()) {
        // Uses the same matching as checkForProblems, so a member flagged as an error always gets
        // a conflict message here.
        for (PsiElement cause : conflicts.getConflicts().keySet()) {
          // Only the first message of the first matching cause is returned. Which cause comes
          // first follows the key order of the conflicts map.
          if (PhpPsiUtil.getParentByCondition(cause, element -> (element == memberInfo.getMember())) == memberInfo.getMember())
            return ContainerUtil.getFirstItem(conflicts.getConflicts().get(cause));
        }
      }
      return super.getTooltipText(memberInfo);
    }

}
