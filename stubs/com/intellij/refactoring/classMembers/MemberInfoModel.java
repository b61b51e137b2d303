// Stand-in for the IDE platform's MemberInfoModel: which members may be chosen and what problem choosing them makes.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface MemberInfoModel<T extends PsiElement, M extends MemberInfoBase<T>> extends MemberInfoChangeListener<T, M> {
  int OK = 0;
  int WARNING = 1;
  int ERROR = 2;

  boolean isMemberEnabled(M member);

  boolean isCheckedWhenDisabled(M member);

  boolean isAbstractEnabled(M member);

  boolean isAbstractWhenDisabled(M member);

  int checkForProblems(@NotNull M member);

  String getTooltipText(M member);
}
