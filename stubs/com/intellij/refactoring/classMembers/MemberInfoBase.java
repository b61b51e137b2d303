// Stand-in for the IDE platform's MemberInfoBase: a class member offered in a refactoring's member table, with its check state.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class MemberInfoBase<T extends PsiElement> {
  protected T myMember;
  protected String displayName;
  protected Boolean overrides;
  protected boolean isStatic;
  private boolean isChecked;
  private boolean toAbstract;

  public MemberInfoBase(T member) {
    myMember = member;
  }

  public @NotNull T getMember() {
    return myMember;
  }

  public String getDisplayName() {
    return displayName;
  }

  public boolean isStatic() {
    return isStatic;
  }

  public boolean isChecked() {
    return isChecked;
  }

  public void setChecked(boolean checked) {
    isChecked = checked;
  }

  public boolean isToAbstract() {
    return toAbstract;
  }

  public void setToAbstract(boolean toAbstract) {
    this.toAbstract = toAbstract;
  }

  /** TRUE: overrides a member, FALSE: implements one, null: neither. */
  public Boolean getOverrides() {
    return overrides;
  }

  @Override
  public String toString() {
    return displayName != null ? displayName : String.valueOf(myMember);
  }

  public interface Filter<T extends PsiElement> {
    boolean includeMember(T member);
  }

  public static class EmptyFilter<T extends PsiElement> implements Filter<T> {
    @Override
    public boolean includeMember(T member) {
      return true;
    }
  }
}
