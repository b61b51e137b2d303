// Stand-in for the IDE platform's UsedByDependencyMemberInfoModel: a member left out that uses a chosen one is a warning.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class UsedByDependencyMemberInfoModel<T extends NavigatablePsiElement, C extends PsiElement, M extends MemberInfoBase<T>>
  extends DependencyMemberInfoModel<T, M> {
  protected final C myClass;

  public UsedByDependencyMemberInfoModel(C aClass) {
    super(new UsesMemberDependencyGraph<>(true), WARNING);
    myClass = aClass;
  }

  @Override
  public int checkForProblems(@NotNull M memberInfo) {
    return memberInfo.isChecked() ? OK : super.checkForProblems(memberInfo);
  }
}
