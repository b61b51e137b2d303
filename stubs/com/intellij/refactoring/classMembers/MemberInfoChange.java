// Stand-in for the IDE platform's MemberInfoChange: the members whose check state changed.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public class MemberInfoChange<T extends PsiElement, U extends MemberInfoBase<T>> {
  private final Collection<? extends U> myChangedMembers;

  public MemberInfoChange(@NotNull Collection<? extends U> changedMembers) {
    myChangedMembers = changedMembers;
  }

  public @NotNull Collection<? extends U> getChangedMembers() {
    return myChangedMembers;
  }
}
