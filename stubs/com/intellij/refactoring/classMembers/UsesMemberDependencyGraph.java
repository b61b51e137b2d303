// Stand-in for the IDE platform's UsesMemberDependencyGraph: member A depends on B when A's code refers to B (or, reversed, B to A).
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class UsesMemberDependencyGraph<T extends PsiElement, M extends MemberInfoBase<T>> implements MemberDependencyGraph<T, M> {
  private final Map<T, M> myMembers = new HashMap<>();
  private final Set<T> mySelected = new LinkedHashSet<>();
  private final boolean myUsedBy;

  /** usedBy false: a chosen member needs what it uses; true: a chosen member is needed by what uses it. */
  public UsesMemberDependencyGraph(boolean usedBy) {
    myUsedBy = usedBy;
  }

  @Override
  public void memberChanged(M memberInfo) {
    myMembers.put(memberInfo.getMember(), memberInfo);
    if (memberInfo.isChecked()) mySelected.add(memberInfo.getMember());
    else mySelected.remove(memberInfo.getMember());
  }

  @Override
  public Set<? extends T> getDependent() {
    Set<T> result = new LinkedHashSet<>();
    for (T selected : mySelected) {
      for (T other : myMembers.keySet()) {
        if (mySelected.contains(other)) continue;
        if (myUsedBy ? refersTo(other, selected) : refersTo(selected, other)) result.add(other);
      }
    }
    return result;
  }

  @Override
  public Set<? extends T> getDependenciesOf(T member) {
    Set<T> result = new LinkedHashSet<>();
    for (T selected : mySelected) {
      if (myUsedBy ? refersTo(member, selected) : refersTo(selected, member)) result.add(selected);
    }
    return result;
  }

  /** Whether some reference inside from's code resolves to to. */
  static boolean refersTo(PsiElement from, PsiElement to) {
    return refersTo(from, to, new HashSet<>());
  }

  private static boolean refersTo(PsiElement element, PsiElement target, Set<PsiElement> seen) {
    if (element == null || !seen.add(element)) return false;
    for (PsiReference reference : element.getReferences()) {
      PsiElement resolved = reference.resolve();
      if (resolved != null && (resolved == target || resolved.isEquivalentTo(target))) return true;
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (refersTo(child, target, seen)) return true;
    }
    return false;
  }
}
