// Stand-in for the IDE platform's DependencyMemberInfoModel: a member left out that a chosen one depends on is a problem of the given level.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class DependencyMemberInfoModel<T extends PsiElement, M extends MemberInfoBase<T>> implements MemberInfoModel<T, M> {
  protected MemberDependencyGraph<T, M> myMemberDependencyGraph;
  private final int myProblemLevel;
  private MemberInfoTooltipManager.TooltipProvider<T, M> myTooltipProvider;

  public DependencyMemberInfoModel(MemberDependencyGraph<T, M> memberDependencyGraph, int problemLevel) {
    myMemberDependencyGraph = memberDependencyGraph;
    myProblemLevel = problemLevel;
  }

  public void setTooltipProvider(MemberInfoTooltipManager.TooltipProvider<T, M> provider) {
    myTooltipProvider = provider;
  }

  @Override
  public boolean isMemberEnabled(M member) { return true; }

  @Override
  public boolean isCheckedWhenDisabled(M member) { return false; }

  @Override
  public boolean isAbstractEnabled(M member) { return true; }

  @Override
  public boolean isAbstractWhenDisabled(M member) { return false; }

  @Override
  public int checkForProblems(@NotNull M memberInfo) {
    if (memberInfo.isChecked()) return OK;
    T member = memberInfo.getMember();
    return myMemberDependencyGraph.getDependent().contains(member) ? myProblemLevel : OK;
  }

  public void setMemberDependencyGraph(MemberDependencyGraph<T, M> memberDependencyGraph) {
    myMemberDependencyGraph = memberDependencyGraph;
  }

  @Override
  public void memberInfoChanged(@NotNull MemberInfoChange<T, M> event) {
    for (M member : event.getChangedMembers()) {
      myMemberDependencyGraph.memberChanged(member);
    }
  }

  @Override
  public String getTooltipText(M member) {
    if (myTooltipProvider != null) return myTooltipProvider.getTooltip(member);
    return null;
  }
}
