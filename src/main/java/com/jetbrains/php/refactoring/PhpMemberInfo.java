/*
 * Wraps a class member for the member-selection refactorings, showing it by its name and ordering
 * members by file and then by position in the file.
 */
package com.jetbrains.php.refactoring;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.classMembers.MemberInfoBase;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;

import org.jetbrains.annotations.NotNull;

public class PhpMemberInfo extends MemberInfoBase<PhpClassMember> implements Comparable<PhpMemberInfo> {

  public PhpMemberInfo(@NotNull PhpClassMember member) {
    super(member);
    displayName = member.getName();
  }

  @Override
  public int compareTo(@NotNull PhpMemberInfo o) {
    PsiElement thisMember = getMember();
    PsiElement otherMember = o.getMember();
    PsiFile thisContainingFile = thisMember.getContainingFile();
    PsiFile otherContainingFile = otherMember.getContainingFile();

    if (thisContainingFile == otherContainingFile) {
      // Members of the same file sort by text offset, so an earlier declaration comes first.
      return thisMember.getTextOffset() - otherMember.getTextOffset();
    }

    // Members of different files sort by file name; two files with equal names compare as 0.
    return thisContainingFile.getName().compareTo(otherContainingFile.getName());
  }
}
