// Stand-in for the IDE platform's AbstractUsesDependencyMemberInfoModel: a member that a chosen one uses but that is left out is a
// warning, which the subclass may change.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractUsesDependencyMemberInfoModel<T extends NavigatablePsiElement, C extends PsiElement, M extends MemberInfoBase<T>>
  extends DependencyMemberInfoModel<T, M> {
  protected final C myClass;

  public AbstractUsesDependencyMemberInfoModel(C aClass, C superClass, boolean recursive) {
    super(new UsesMemberDependencyGraph<>(false), WARNING);
    myClass = aClass;
    setTooltipProvider(memberInfo -> {
      StringBuilder sb = new StringBuilder();
      for (T dependency : myMemberDependencyGraph.getDependenciesOf(memberInfo.getMember())) {
        if (sb.length() > 0) sb.append(", ");
        sb.append(dependency instanceof com.intellij.psi.PsiNamedElement ? ((com.intellij.psi.PsiNamedElement)dependency).getName() : dependency.getText());
      }
      return sb.length() == 0 ? null : "used by " + sb;
    });
  }

  @Override
  public int checkForProblems(@NotNull M memberInfo) {
    int problem = super.checkForProblems(memberInfo);
    return doCheck(memberInfo, problem);
  }

  protected abstract int doCheck(@NotNull M memberInfo, int problem);

  /**
   * Empty in this stub; the platform's rebuilds the dependency graph for the new superclass.
   */
  public void setSuperClass(C superClass) {
  }
}
