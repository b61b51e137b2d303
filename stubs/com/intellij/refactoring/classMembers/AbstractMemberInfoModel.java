// Stand-in for the IDE platform's AbstractMemberInfoModel: every member enabled, no problems.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractMemberInfoModel<T extends PsiElement, M extends MemberInfoBase<T>> implements MemberInfoModel<T, M> {
  @Override
  public boolean isMemberEnabled(M member) { return true; }

  @Override
  public boolean isCheckedWhenDisabled(M member) { return false; }

  @Override
  public boolean isAbstractEnabled(M member) { return false; }

  @Override
  public boolean isAbstractWhenDisabled(M member) { return false; }

  @Override
  public int checkForProblems(@NotNull M member) { return OK; }

  @Override
  public void memberInfoChanged(@NotNull MemberInfoChange<T, M> event) { }

  @Override
  public String getTooltipText(M member) { return null; }
}
