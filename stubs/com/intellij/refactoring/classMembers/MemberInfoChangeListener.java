// Stand-in for the IDE platform's MemberInfoChangeListener: told when members are checked or unchecked.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface MemberInfoChangeListener<T extends PsiElement, M extends MemberInfoBase<T>> {
  void memberInfoChanged(@NotNull MemberInfoChange<T, M> event);
}
