// Stand-in for the IDE platform's DelegatingMemberInfoModel: hands every question to another model.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class DelegatingMemberInfoModel<T extends PsiElement, M extends MemberInfoBase<T>> implements MemberInfoModel<T, M> {
  private MemberInfoModel<T, M> myDelegatingTarget;

  public DelegatingMemberInfoModel(MemberInfoModel<T, M> delegatingTarget) {
    myDelegatingTarget = delegatingTarget;
  }

  protected DelegatingMemberInfoModel() { }

  public MemberInfoModel<T, M> getDelegatingTarget() { return myDelegatingTarget; }

  @Override
  public boolean isMemberEnabled(M member) { return myDelegatingTarget.isMemberEnabled(member); }

  @Override
  public boolean isCheckedWhenDisabled(M member) { return myDelegatingTarget.isCheckedWhenDisabled(member); }

  @Override
  public boolean isAbstractEnabled(M member) { return myDelegatingTarget.isAbstractEnabled(member); }

  @Override
  public boolean isAbstractWhenDisabled(M member) { return myDelegatingTarget.isAbstractWhenDisabled(member); }

  @Override
  public int checkForProblems(@NotNull M member) { return myDelegatingTarget.checkForProblems(member); }

  @Override
  public void memberInfoChanged(@NotNull MemberInfoChange<T, M> event) { myDelegatingTarget.memberInfoChanged(event); }

  @Override
  public String getTooltipText(M member) { return myDelegatingTarget.getTooltipText(member); }
}
