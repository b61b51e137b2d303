// Stand-in for the IDE platform's MemberDependencyGraph: which chosen members depend on which others.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;

import java.util.Set;

public interface MemberDependencyGraph<T extends PsiElement, M extends MemberInfoBase<T>> {
  void memberChanged(M memberInfo);

  /** The members (not chosen) that the chosen ones depend on. */
  Set<? extends T> getDependent();

  /** The chosen members that depend on the given one. */
  Set<? extends T> getDependenciesOf(T member);
}
